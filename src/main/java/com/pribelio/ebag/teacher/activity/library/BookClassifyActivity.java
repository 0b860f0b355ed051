/*
 * Lists textbooks for one subject from a portal service, filtered by publisher version and grade
 * and shown ten per page, and lets the user open details, download and unzip a book, read it, or
 * add it to the user's books. Each request goes through exchangeBase with an action tag
 * (BOOK_LIST, ADD_BOOK or FOR_BOOK), and every reply arrives in onAfterUIRun, which branches on
 * that tag. The fields page, isEnd and flushDirection carry paging state between the
 * pull-to-refresh listeners and the reply handler, while currentVersion and currentGrade hold the
 * filter chosen in a popup. One click listener class serves both the filter bars and the per-row
 * buttons.
 */
package com.pribelio.ebag.teacher.activity.library;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.learn.ReaderActivity;
import com.pribelio.ebag.teacher.adapter.library.BookClassifyAdapter;
import com.pribelio.ebag.teacher.bean.Book;
import com.pribelio.ebag.teacher.bean.Published;
import com.pribelio.ebag.teacher.custom.PullToRefreshView;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.http.HttpApi;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.util.ZipUtils;
import com.pribelio.ebag.teacher.view.DialogTools;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍分类界面
 */
public class BookClassifyActivity extends BaseActivity {

    /**
     * Request code used when a freshly downloaded book opens the reader; onActivityResult matches
     * it to clear isReadBook.
     */
    public static final int REQUESTCODE_READBOOK = 100;
    public static final int DETAIL = 101;

    private TextView tv_version_select;
    private TextView tv_grade_select;
    private PullToRefreshView plt_gv;
    private ListView lv_booklist;
    private TextView mTv_empty;

    private BookClassifyAdapter bookClassifyAdapter;
    private ArrayList<Book> bookList;

    /**
     * One-based page number sent with each list request; a header pull decrements it, a footer
     * pull increments it, and a filter choice resets it to 1.
     */
    private int page = 1;
    /**
     * Set once a page returns fewer than ten books or a later page comes back empty; while it is
     * true, a footer pull only ends the refresh animation.
     */
    private boolean isEnd;
    /**
     * Set after a finished download opens the reader, so later downloads do not open it again;
     * cleared when the reader returns with REQUESTCODE_READBOOK.
     */
    private boolean isReadBook = false;
    private String mSubject;
    /**
     * Grade number from 1 to 6, or 0 for all grades; at 0 the grade field is left out of the list
     * request.
     */
    private int currentGrade;
    /**
     * Publisher key sent as the published filter; an empty string stands for all publishers and
     * drops the field from the request.
     */
    private String currentVersion;
    /**
     * Records what started the current list request: 0 is an initial or filter load, 1 a header
     * pull to the previous page and 2 a footer pull to the next; onAfterUIRun uses it to stop the
     * matching indicator and to roll back an empty next page.
     */
    private int flushDirection = 0;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.book_classify_layout;
    }

    @Override
    protected void initViews() {
        mTv_empty = (TextView) findViewById(R.id.tv_empty);
        tv_version_select = (TextView) findViewById(R.id.tv_version_select);
        tv_grade_select = (TextView) findViewById(R.id.tv_grade_select);
        lv_booklist = (ListView) findViewById(R.id.lv_booklist);
        plt_gv = (PullToRefreshView) findViewById(R.id.plt_gv);
    }

    @Override
    protected void bindEvents() {
        tv_version_select.setOnClickListener(new mOnClickListener());
        tv_grade_select.setOnClickListener(new mOnClickListener());
        // Each reply replaces the shown list instead of appending to it, so pulling down steps
        // back one page. On page 1 there is no earlier page and only the animation is stopped.
        // isEnd is cleared because a later page exists again.
        plt_gv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                if(page>1){
                    page--;
                    flushDirection =1;
                    isEnd = false;
                    getBookList();
                }else{
                    page=1;
                    plt_gv.onHeaderRefreshComplete();
                }

            }
        });

        // Loads the next page unless an earlier reply already marked the last page.
        plt_gv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                if (!isEnd) {
                    page++;
                    flushDirection =2;
                    getBookList();
                } else {
                    plt_gv.onFooterRefreshComplete();
                }
            }
        });

    }

    @Override
    protected void initDatas() {
        // The subject value filters the list; the subject name becomes the title only when it is
        // non-empty.
        mSubject = getIntent().getStringExtra("subjectValue");
        String title = getIntent().getStringExtra("subjectName");
        if (!TextUtils.isEmpty(title)) setTitle(title);

        List<Published> publishedEntity = StorageUtil.getInstance().getPublishedEntity(mContext);
        // The first stored publisher is the default version filter, so the stored list must hold
        // at least one entry; grade starts at 1 to match gradeTitles[0] shown below.
        currentVersion = publishedEntity.get(0).getKeyString();
        currentGrade = 1;
        bookList = new ArrayList<>();
        // Row buttons get the same listener type, so their clicks reach mOnClickListener.onClick
        // with the Book as the view tag.
        bookClassifyAdapter = new BookClassifyAdapter(this, bookList, new mOnClickListener());
        lv_booklist.setAdapter(bookClassifyAdapter);
        tv_version_select.setText(publishedEntity.get(0).getKeyName());
        tv_grade_select.setText(gradeTitles[0]);
        // The list and base-data requests start together; their replies are told apart by action
        // in onAfterUIRun.
        getBookList();
        forBook();
    }

    /**
     * Downloads the book's zip into its per-book directory while showing progress on the row's
     * button, then registers the book with the server, unzips it and opens the reader unless a
     * download already opened it.
     */
    private void downBook(final Book book, final Button button) {
        String book_url = "http://" + book.getIndex().getBucket() + "." + book.getIndex().getExtraDomain() + "/" + book.getIndex().getKey();
        // The file name is the text between the last slash and the last dot of the URL, so a key
        // ending in book1.zip gives book1; readBook uses the same rule, so both compute the same
        // paths.
        final String fileName = book_url.substring(book_url.lastIndexOf("/") + 1, book_url.lastIndexOf("."));
        HttpApi.getInstance().downloadBook(book_url, CloudBagApplication.getBookPath("" + book.getId()) + fileName + ".zip", new AjaxCallBack<File>() {
            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
                int progress;
                // For example, 512 of 2048 bytes gives (int)(0.25 * 100) = 25; when count is 0 or
                // the transfer is complete it shows 100, which also avoids dividing by zero.
                if(current !=count&&count!=0){
                    progress = (int) (current / (float) count * 100);
                }else{
                    progress =100;
                }
                button.setText(progress + "%");
            }

            @Override
            public void onStart() {
                super.onStart();
                button.setText("0%");
            }

            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                // The server call runs alongside the unzip; the row's bought flag changes only
                // when the ADD_BOOK reply arrives.
                addBook(book.getId());
                button.setText("已下载");
                button.setBackgroundResource(R.drawable.shape_rect_blue);
                // Extraction happens only after the whole zip is saved; the reader opens only if
                // it succeeds and no download has opened it yet, and the flag is set at once so
                // later completions do not stack reader screens.
                boolean isUpSuccess = upZip("" + book.getId(), fileName);
                if (isUpSuccess && !isReadBook) {
                    Intent intent = new Intent(mContext, ReaderActivity.class);
                    intent.putExtra("id", "" + book.getId());
                    intent.putExtra("fileName", fileName);
                    intent.putExtra("catalog", book.getToc());
                    intent.putExtra("isFree", true);
                    startActivityForResult(intent, REQUESTCODE_READBOOK);
                    isReadBook = true;
                }
                ToastUtils.showShort(mContext, "下载完成");
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                ToastUtils.showShort(mContext, strMsg);
                // Only the background changes on failure; the button keeps the last percentage
                // text.
                button.setBackgroundResource(R.drawable.shape_rect_green);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "requestCode:" + requestCode);
        if (requestCode == REQUESTCODE_READBOOK) {
            isReadBook = false;
        }
    }

    /**
     * Extracts the book's zip into the book's directory; a zip or I/O error is printed and
     * returned as false, so callers can show a message instead of opening the reader.
     */
    private boolean upZip(String id, String fileName) {
        boolean isUpSuccess;
        try {
            ZipUtils.upZipFile(new File(CloudBagApplication.getBookPath(id) + fileName + ".zip"), CloudBagApplication.getBookPath(id));
            isUpSuccess = true;
        } catch (ZipException e) {
            isUpSuccess = false;
            e.printStackTrace();
        } catch (IOException e) {

            isUpSuccess = false;
            e.printStackTrace();
        }
        return isUpSuccess;
    }

    /**
     * Opens a book already on disk: the zip must exist, it is unpacked only if the folder named
     * fileName is missing, and the reader starts without a request code, so isReadBook is left
     * unchanged.
     */
    private void readBook(final Book book) {
        String book_url = "http://" + book.getIndex().getBucket() + "." + book.getIndex().getExtraDomain() + "/" + book.getIndex().getKey();
        String fileName = book_url.substring(book_url.lastIndexOf("/") + 1, book_url.lastIndexOf("."));
        File bookDir = new File(CloudBagApplication.getBookPath("" + book.getId()) + fileName);
        File bookDir_zip = new File(CloudBagApplication.getBookPath("" + book.getId()) + fileName + ".zip");
        if (bookDir_zip.exists()) {
            // Because of the short-circuit, upZip runs only when the unpacked folder is absent.
            if (!bookDir.exists() && !upZip("" + book.getId(), fileName)) {
                ToastUtils.showShort(mContext, "课本解压失败");
                return;
            }
            Intent intent = new Intent(mContext, ReaderActivity.class);
            intent.putExtra("id", "" + book.getId());
            intent.putExtra("fileName", fileName);
            intent.putExtra("catalog", book.getToc());
            intent.putExtra("isFree", true);
            startActivity(intent);
        } else {
            ToastUtils.showShort(mContext, "该课本还没有下载，请先下载");
        }
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    /**
     * Reloads the current page on return to this screen, so bought and downloaded states shown in
     * the rows are refreshed; any waiting dialog left open is closed first.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        DialogTools.closeWaittingDialog();
        getBookList();
    }


    /**
     * Sends the list request: an envelope with millis and token whose body is the filter object
     * serialized as a string, not nested JSON. The page size of 10 matches the threshold
     * onAfterUIRun uses to detect the last page.
     */
    private void getBookList() {
        Log.i(TAG, "获取课本列表");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json = new JSONObject();
            if (currentGrade != 0) json.put("grade", currentGrade);
            if (!TextUtils.isEmpty(currentVersion)) json.put("published", currentVersion);
            if (!TextUtils.isEmpty(mSubject)) json.put("subjectType", mSubject);
            json.put("pageSize", 10);
            json.put("page", page);
            jsonObject.put("body", json.toString());
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.portal-host.example/ebag-portal/services/book/list");
            exchangeBean.setAction("BOOK_LIST");
            exchangeBean.setPostContent(jsonObject.toString());
            // exchangeBase comes from BaseActivity; the request type is set before each start, as
            // every request here does.
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Id of the book last passed to addBook; the ADD_BOOK reply uses it to mark that row, and it
     * holds one id at a time.
     */
    int book_id_add = -1;

    /**
     * Posts the book id to the save service; the reply is handled under ADD_BOOK.
     */
    private void addBook(int id) {
        try {
            book_id_add = id;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json = new JSONObject();
            json.put("bookId", id);
            jsonObject.put("body", json.toString());
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.portal-host.example/ebag-portal/services/book/saveBook");
            exchangeBean.setAction("ADD_BOOK");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Requests base data with an empty body; the reply is handled under FOR_BOOK.
     */
    private void forBook() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json = new JSONObject();
            jsonObject.put("body", json.toString());
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.portal-host.example/ebag-portal/services/basedata/forBook");
            exchangeBean.setAction("FOR_BOOK");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles every reply from exchangeBase; a missing bean or empty content is ignored, and each
     * action parses the same code, message and body envelope.
     */
    @Override
    public void onAfterUIRun(ExchangeBean exchangebean) {
        super.onAfterUIRun(exchangebean);
        Log.i(TAG, "请求返回");
        if (exchangebean == null) return;
        if (exchangebean.callBackContent == null) return;

        if (exchangebean.getAction().equals("BOOK_LIST")) {
            try {
                JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("message");
                // The code is compared as a string; any other value shows the server's message.
                if (code.equals("200")) {
                    String body = jsonObject.optString("body");
                    JSONObject json = new JSONObject(body);
                    String list = json.optString("list");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Book>>() {
                    }.getType();
                    // Holds on to the shown list so an empty next page can restore it.
                    ArrayList<Book> shown = bookList;
                    bookList = gson.fromJson(list, type);
                    Log.i(TAG, "bookList:" + bookList);
                    if (bookList != null && bookList.size() > 0) {
                        // Fewer than ten books means the last page: seven books on page 3 set
                        // isEnd. Exactly ten leaves it false, so one more footer pull can return
                        // an empty page and take the rollback branch below.
                        if (bookList.size() < 10) {
                            isEnd = true;
                        }
                        Log.i(TAG, "bookList:" + bookList.size());
                        plt_gv.setVisibility(View.VISIBLE);
                        lv_booklist.setVisibility(View.VISIBLE);
                        mTv_empty.setVisibility(View.GONE);
                        bookClassifyAdapter.setBookList(bookList);
                        bookClassifyAdapter.notifyDataSetChanged();

                    } else if (flushDirection == 2 && page > 1) {
                        // An empty reply to a footer pull past page 1 restores the earlier list,
                        // steps the page back and marks the end, leaving the screen as it was.
                        bookList = shown;
                        page--;
                        isEnd = true;
                    } else {
                        // An empty first page, filter result or header-pull page shows the empty
                        // text instead of the list.
                        plt_gv.setVisibility(View.GONE);
                        lv_booklist.setVisibility(View.GONE);
                        mTv_empty.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtils.showShort(mContext, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs after the try block, so the indicator also stops when parsing fails or the code
            // is not 200.
            if (flushDirection == 1) {
                plt_gv.onHeaderRefreshComplete();
            } else if (flushDirection == 2) {
                plt_gv.onFooterRefreshComplete();
            }
        }else if (exchangebean.getAction().equals("ADD_BOOK")) {
            try {
                JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("message");
                if (code.equals("200")) {
                    // Every row whose id matches the added book is marked bought (1); the bt_add
                    // handler skips books already marked.
                    if (bookList != null) for(Book item: bookList) {
                        if (item.getId() == book_id_add) {
                            item.setBought(1);
                        }
                    }
                    bookClassifyAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showShort(mContext, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }	else if (exchangebean.getAction().equals("FOR_BOOK")) {
            try {
                JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("message");
                if (code.equals("200")) {
                    String body = jsonObject.optString("body");
                    JSONObject object = new JSONObject(body);
                    // The body is itself a JSON string holding a grade array of keyValue and
                    // keyName pairs.
                    JSONArray array = object.optJSONArray("grade");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.optJSONObject(i);
                            String id = json.optString("keyValue");
                            String keyName = json.optString("keyName");
                            Book book = new Book();
                            book.setId(Integer.valueOf(id));
                            book.setPublished(keyName);
                        }
                    }
                } else {
                    ToastUtils.showShort(mContext, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Grade labels for the filter popup; index i stands for grade number i + 1.
     */
    String[] gradeTitles = new String[]{"一年级", "二年级", "三年级", "四年级", "五年级", "六年级"};

    /**
     * Kept as a field so the item click listener, built before the window, can dismiss it.
     */
    PopupWindow popupWindow;

    /**
     * 显示选择版本/年级 页面
     *
     * @param view
     * @param type 0:版本 1:年级
     */
    private void showPopupWindow(View view, int type) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_book_select, null);
        ListView lv_list = (ListView) contentView.findViewById(R.id.lv_list);
        List<String[]> strList = new ArrayList<>();
        // Row 0 is always the all entry with an empty key; publisher rows follow as name and key
        // pairs, or grade rows as label and number text.
        strList.add(new String[]{"全部", ""});
        if (type == 0) {
            ArrayList<Published> publishedEntity = StorageUtil.getInstance().getPublishedEntity(mContext);
            Map<String, String> map = new HashMap<>();
            for (Published p : publishedEntity) {
                map.put(p.getKeyName(), p.getKeyString());
                String[] array = new String[]{p.getKeyName(), p.getKeyString()};
                strList.add(array);
            }
        } else {
            for (int i = 0; i < gradeTitles.length; i++) {
                String[] array = new String[]{gradeTitles[i], "" + (i + 1)};
                strList.add(array);
            }
        }
        lv_list.setAdapter(new SelectAdapter(strList));
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any choice dismisses the popup and resets paging to a plain load of page 1.
                popupWindow.dismiss();
                flushDirection = 0;
                page = 1;
                isEnd = false;
                // The tag is the name and key pair that SelectAdapter.getView stores on each row.
                Object tag = view.getTag();
                if (tag != null) {
                    String[] array = (String[]) tag;
                    if (type == 0) {
                        currentVersion = array[1];
                        tv_version_select.setText(array[0]);
                    } else {
                        // The all row has an empty key, so parsing is skipped and the position
                        // check below sets grade 0.
                        if (!TextUtils.isEmpty(array[1])) currentGrade = Integer.parseInt(array[1]);
                        tv_grade_select.setText(array[0]);
                    }
                }
                // Row 0 clears the matching filter, so the request leaves that field out.
                if (position == 0) {
                    if (type == 0) {
                        currentVersion = "";
                    } else {
                        currentGrade = 0;
                    }
                }
                Log.i(TAG, "current:" + currentGrade + "-" + currentVersion);
                getBookList();
            }
        });
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(view);
    }

    /**
     * 版本/年级适配器
     */
    class SelectAdapter extends BaseAdapter {
        /**
         * Fixed row height read from a dimension resource and applied to every row in getView.
         */
        private int itemHeight;
        private List<String[]> list;

        public SelectAdapter(List<String[]> list) {
            this.list = list;
            itemHeight = (int) getResources().getDimension(R.dimen.layout_x_50);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_book_select_item, null);
            }
            AbsListView.LayoutParams alp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            convertView.setLayoutParams(alp);
            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            View v_divider = convertView.findViewById(R.id.v_divider);
            // The all row gets its own text color, and the last row hides its divider.
            if (position == 0) {
                tv_title.setTextColor(Color.parseColor("#F5A623"));
            } else {
                tv_title.setTextColor(Color.parseColor("#666666"));
            }
            if (position == list.size()-1) {
                v_divider.setVisibility(View.GONE);
            } else {
                v_divider.setVisibility(View.VISIBLE);
            }
            String[] array = list.get(position);
            tv_title.setText(array[0]);
            // The pair is stored on the row so the popup's item click can read the chosen name and
            // key.
            convertView.setTag(array);
            return convertView;
        }
    }

    /**
     * For row buttons the Book comes from the clicked view's tag; the filter bars need only their
     * view id.
     */
    private class mOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Book book = (Book) view.getTag();
            switch (view.getId()) {
                case R.id.iv_cover:
                    Intent intentDetail = new Intent(getApplicationContext(), BookDetailActivity.class);
                    intentDetail.putExtra("book", book);
                    startActivity(intentDetail);
                    break;
                case R.id.bt_download:
                    Button button = (Button) view;
                    // A book whose file is marked present opens straight away; otherwise it is
                    // downloaded, and the download opens it when done.
                    if (book.isFile_exist()) {
                        readBook(book);
                    } else {
                        downBook(book, button);
                    }
                    break;
                case R.id.bt_read:
                    readBook(book);
                    break;
                case R.id.bt_add:
					// A book already marked bought is not sent again.
					if (book.getBought() != 1) addBook(book.getId());
                    break;
                case R.id.tv_version_select:
                    showPopupWindow(view, 0);
                    break;
                case R.id.tv_grade_select:
                    showPopupWindow(view, 1);
                    break;
            }
        }
    }
}
