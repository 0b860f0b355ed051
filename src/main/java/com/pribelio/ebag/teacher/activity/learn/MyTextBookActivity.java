/*
 * Lists the user's textbooks two per row and opens a chosen one in the reader. initDatas binds
 * TextBookAdapter to bookList and calls loadData, which posts a paged request. onAfterUIRun parses
 * each returned book into a Book and groups the books into maps keyed "first" and "second" by
 * phase, one map per list row. A read button passes its tagged Book to initBook. initBook
 * downloads the book's zip if it is not already on disk, unzips it into the book's folder with
 * upZip, and starts ReaderActivity with the id and table of contents.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.learn.TextBookAdapter;
import com.pribelio.ebag.teacher.bean.Book;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.http.HttpApi;
import com.pribelio.ebag.teacher.util.IntentUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipException;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的课本界面
 *
 */
public class MyTextBookActivity extends BaseActivity {

    /**
     * Sent with the list request and never changed in this class.
     */
    private int page = 1;

    private RelativeLayout no_data_rl;
    private ListView textbook_list;
    private TextBookAdapter textBookAdapter;
    /**
     * Each entry is one list row holding up to two books, under the keys "first" and "second".
     */
    private ArrayList<HashMap<String, Book>> bookList;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_mytextbook_layout;
    }

    @Override
    protected void initViews() {
        no_data_rl = (RelativeLayout) findViewById(R.id.no_data_rl);
        textbook_list = (ListView) findViewById(R.id.textbook_list);
    }

    /**
     * Nothing is bound here because read-button clicks are handled by the listener passed to the
     * adapter.
     */
    @Override
    protected void bindEvents() {

    }

    @Override
    protected void initDatas() {
        setTitle("我的课本");
        bookList = new ArrayList<HashMap<String, Book>>();
        textBookAdapter = new TextBookAdapter(mContext, bookList, new mOnClickListener());
        textbook_list.setAdapter(textBookAdapter);
        loadData();
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    private void loadData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));

            JSONObject json = new JSONObject();
            // Unlike the wrong-question list, page and page size are sent as numbers here.
            json.put("pageSize", 10);
            json.put("page", page);
            jsonObject.put("body", json.toString());
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://portal.example/services/book/mine");
            // No action is set, so onAfterUIRun treats every reply it receives as this list.
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBook(final Book book) {
        // The zip path is the book's folder path plus ".zip". Whether that file exists decides
        // between downloading and opening directly.
        File bookFile = new File(CloudBagApplication.getBookPath(book.getId() + "") + ".zip");
        if (!bookFile.exists()) {
            // Created before the download starts and shown from onStart. Both the success and
            // failure callbacks dismiss it.
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            HttpApi.getInstance().downloadBook("URL", CloudBagApplication.getBookPath(book.getId() + "") + ".zip",
                    new AjaxCallBack<File>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            progressDialog.setMessage("正在初始化课本，请稍后");
                            progressDialog.show();
                        }

                        @Override
                        public void onLoading(long count, long current) {
                            super.onLoading(count, current);
                            int progress;// 百分比
                            // Example: current 50 of count 200 gives 25. When current equals
                            // count, or count is 0, the dialog shows 100, which also avoids
                            // dividing by zero.
                            if (current != count && count != 0) {
                                progress = (int) ((current / (float) count) * 100);
                            } else {
                                progress = 100;
                            }
                            progressDialog.setMessage("正在初始化" + progress + "%课本，请稍后");
                        }

                        @Override
                        public void onSuccess(File file) {
                            super.onSuccess(file);
                            progressDialog.dismiss();

                            // Unzipping starts after the dialog is dismissed. An empty fileName
                            // makes upZip read the same id.zip path the download wrote.
                            boolean isUpSuccess = upZip(book.getId()+"", "");
                            if (isUpSuccess) {
                                // ReaderActivity receives the book id, an empty file name and the
                                // table-of-contents string.
                                BasicNameValuePair mValuePair = new BasicNameValuePair("id", book.getId() + "");
                                BasicNameValuePair mValuePair2 = new BasicNameValuePair("fileName", "");
                                BasicNameValuePair mValuePair3 = new BasicNameValuePair("catalog", book.getToc());
                                IntentUtils.start_activity(MyTextBookActivity.this, ReaderActivity.class, mValuePair, mValuePair2, mValuePair3);
                            } else {
                                ToastUtils.showShort(mContext, "初始化课本失败");
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                            super.onFailure(throwable, errorNo, strMsg);
                            progressDialog.dismiss();
                            ToastUtils.showShort(mContext, strMsg);
                        }
                    });
        } else {
            // The zip is already on disk, so it is unzipped again and the reader opens, as on the
            // download success path.
            boolean isUpSuccess = upZip(book.getId()+"", "");
            if (isUpSuccess) {
                BasicNameValuePair mValuePair = new BasicNameValuePair("id", book.getId() + "");
                BasicNameValuePair mValuePair2 = new BasicNameValuePair("fileName", "");
                BasicNameValuePair mValuePair3 = new BasicNameValuePair("catalog", book.getToc());
                IntentUtils.start_activity(this, ReaderActivity.class, mValuePair, mValuePair2, mValuePair3);
            } else {
                ToastUtils.showShort(mContext, "初始化课本失败");
            }
        }
    }

    /**
     * Extracts getBookPath(id)+fileName+".zip" into getBookPath(id) and returns false if
     * extraction throws. ZipException is caught first because it is a subclass of IOException.
     */
    private boolean upZip(String id, String fileName) {
        boolean isUpSuccess = true;
        try {
            ZipUtils.upZipFile(new File(CloudBagApplication.getBookPath(id) + fileName + ".zip"), CloudBagApplication.getBookPath(id));
        } catch (ZipException e) {
            isUpSuccess = false;
            e.printStackTrace();
        } catch (IOException e) {
            isUpSuccess = false;
            e.printStackTrace();
        }
        return isUpSuccess;
    }

    @Override
    public void onAfterUIRun(final ExchangeBean exchangebean) {
        super.onAfterUIRun(exchangebean);
        // There is nothing to parse when the exchange produced no bean or no content.
        if (exchangebean == null || exchangebean.callBackContent == null) return;
        try {
            JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("message");
            if (code.equals("200")) {
                // getString throws if "body" is absent, which skips the rest of the handler,
                // including the empty-state toggle.
                String body = jsonObject.getString("body");
                JSONObject json = new JSONObject(body);
                JSONArray array = json.optJSONArray("list");
                System.out.println("list====================>" + (array != null ? array.length() : 0));
                if (array != null && array.length() > 0) {
                    HashMap<String, Book> map = null;
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        String bookId = object.optString("id");
                        String bookName = object.optString("bookName");
                        String published = object.optString("published");
                        String bookImage = object.optString("images");
                        String grade = object.optString("grade");
                        String subjectType = object.optString("subjectType");
                        String phase = object.optString("phase");
                        double price = object.optDouble("price");
                        // index holds the storage location parts that are combined into book_url.
                        JSONObject index = object.optJSONObject("index");
                        String extraDomain = index.optString("extraDomain");
                        String bucket = index.optString("bucket");
                        String key = index.optString("key");
                        String catalog = object.optString("toc");
                        // book_url is only printed and is not stored on the Book.
                        String book_url = "http://" + bucket + "." + extraDomain + "/" + key;
                        System.out.println(book_url);

                        Book book = new Book();
                        // A non-numeric id makes Integer.valueOf throw NumberFormatException,
                        // which the JSONException catch below does not handle.
                        book.setId(Integer.valueOf(bookId));
                        book.setBookName(bookName);
                        book.setSubjectType(subjectType);
                        book.setPublished(published);
                        book.setPrice(price);
                        book.setPhase(phase);
                        book.setImages(bookImage);
                        book.setGrade(grade);
                        book.setToc(catalog);
                        // Phase "1" goes in the left slot; any other phase goes in the right slot.
                        String slot = phase.equals("1") ? "first" : "second";
                        // Example: phases 1,2,1,1 give rows {first,second}, {first}, {first}. The
                        // second book fills row one's empty right slot, and each later phase-1
                        // book finds "first" taken and starts a new row. map starts null for every
                        // reply, so each reply begins a new row.
                        if (map == null || map.containsKey(slot)) {
                            map = new HashMap<String, Book>();
                            bookList.add(map);
                        }
                        map.put(slot, book);
                        System.out.println("=====================>" + i);
                    }
                }
            } else {
                ToastUtils.showShort(mContext, message);
            }
            // The toggle also runs on non-200 replies, based on whatever bookList already holds.
            if (bookList != null && bookList.size() > 0) {
                textbook_list.setVisibility(View.VISIBLE);
                no_data_rl.setVisibility(View.GONE);
            } else {
                textbook_list.setVisibility(View.GONE);
                no_data_rl.setVisibility(View.VISIBLE);
            }
            System.out.println("==============>" + bookList.size());
            // Hands the same list back to the adapter before refreshing it.
            textBookAdapter.setBookList(bookList);
            textBookAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class mOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.read_btn1:
                    // The adapter tags each read button with the Book shown in that slot.
                    Book book1 = (Book) view.getTag();
                    initBook(book1);
                    break;
                case R.id.read_btn2:
                    Book book2 = (Book) view.getTag();
                    initBook(book2);
                    break;
            }
        }
    }
}
