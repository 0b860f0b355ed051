/*
 * Shows one book passed in the launching Intent under "book": it builds a title from the press,
 * grade, subject and term, lays out five preview pages beside the cover, and offers download, read
 * and add-to-shelf buttons. flush, downBook and readBook each derive the local zip path the same
 * way, from the book's index bucket, domain and key, so all three agree on where the file lives.
 * onResume calls flush every time, which enables read or download depending on whether that zip
 * exists, and enables mark depending on the bought flag. A finished download adds the book to the
 * shelf, unzips it and opens ReaderActivity. The server's reply to that add arrives in
 * onAfterUIRun, which sets bought to 1.
 */
package com.pribelio.ebag.teacher.activity.library;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.learn.ReaderActivity;
import com.pribelio.ebag.teacher.bean.Book;
import com.pribelio.ebag.teacher.bean.Published;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.http.HttpApi;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.util.ZipUtils;
import com.pribelio.ebag.teacher.view.DialogTools;
import com.pribelio.ebag.teacher.view.SharePopupWindow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipException;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * 书本详情
 */
public class BookDetailActivity extends BaseActivity {
    private ImageView iv_cover;
    private TextView tv_bookname;
    private RatingBar rb_rank;
    private TextView tv_des;
    private Button bt_download;
    private Button bt_read;
    private Button bt_mark;
    private SharePopupWindow sharePopupWindow;

    /**
     * Set in initDatas from the Intent; flush dereferences it without a check, so it must be set
     * before onResume runs.
     */
    private Book mBook;
    /**
     * Row that initDatas fills with one ImageView per preview page.
     */
    private LinearLayout ll_picture;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.book_detail_layout;
    }

    @Override
    protected void initViews() {
        iv_cover = (ImageView) findViewById(R.id.iv_cover);
        tv_bookname = (TextView) findViewById(R.id.tv_bookname);
        rb_rank = (RatingBar) findViewById(R.id.rb_rank);
        tv_des = (TextView) findViewById(R.id.tv_des);
        bt_download = (Button) findViewById(R.id.bt_download);
        bt_read = (Button) findViewById(R.id.bt_read);
        bt_mark = (Button) findViewById(R.id.bt_mark);
        ll_picture = (LinearLayout) findViewById(R.id.ll_picture);
    }

    @Override
    protected void bindEvents() {
        bt_download.setOnClickListener(new mOnClickListener());
        bt_read.setOnClickListener(new mOnClickListener());
        bt_mark.setOnClickListener(new mOnClickListener());

        // The guard keeps a single popup even if bindEvents runs again; the popup shares the
        // button listener, whose default branch ignores ids it does not know.
        if (sharePopupWindow == null) {
            sharePopupWindow = new SharePopupWindow(this, new mOnClickListener());
        }
    }

    @Override
    protected void initDatas() {
        setTitle("书本详情");
        // No null check follows, so the caller must always put a Book under "book".
        mBook = (Book) getIntent().getSerializableExtra("book");
        if (!TextUtils.isEmpty(mBook.getDes())) {
            tv_des.setText(mBook.getDes());
        }
        String published = mBook.getPublished();
        String grade = mBook.getGrade();
        String phase = mBook.getPhase();
        String subjectType = mBook.getSubjectType();
        ArrayList<Published> publishedEntity = StorageUtil.getInstance()
                .getPublishedEntity(mContext);
        // Maps each Published key string to its display name; a press code missing from the stored
        // list yields null, which concatenation prints as "null".
        Map<String, String> map = new HashMap<>();
        for (Published p : publishedEntity) {
            map.put(p.getKeyString(), p.getKeyName());
        }
        // For any subject code other than yw, sx or yy this stays null and shows as "null" in the
        // title.
        String subjectName = null;
        if ("yw".equals(subjectType)) {
            subjectName = "语文";
        } else if ("sx".equals(subjectType)) {
            subjectName = "数学";
        } else if ("yy".equals(subjectType)) {
            subjectName = "英语";
        }
        String phaseName;
        // Any phase other than "1", including null, is shown as the second term.
        if ("1".equals(phase)) {
            phaseName = "上学期";
        } else {
            phaseName = "下学期";
        }
        // grade is parsed as an index into R.array.grade, so it must be numeric and in range; for
        // example, "3" picks the fourth entry. The title reads press-grade-subject-term.
        String[] stringArray = mContext.getResources().getStringArray(R.array.grade);
        String s = map.get(published)
                + "-" + stringArray[Integer.valueOf(grade)]
                + "-" + subjectName
                + "-" + phaseName;
        tv_bookname.setText(s);



        //图片的内容
        int dimWidth = (int) getResources().getDimension(R.dimen.layout_x_110);
        int dimHeight = (int) getResources().getDimension(R.dimen.layout_x_150);
        int dimMargin_wq = (int) getResources().getDimension(R.dimen.layout_x_20);
        int dimMargin_other = (int) getResources().getDimension(R.dimen.layout_x_40);
        if (!TextUtils.isEmpty(mBook.getImages())) {
            // Keeps the cover URL up to and including its last slash; for example,
            // ".../books/12/cover.jpg" becomes ".../books/12/", and pages 2 to 6 are then fetched
            // as page2.jpg to page6.jpg from that folder.
            String baseUri = mBook.getImages().substring(0, mBook.getImages().lastIndexOf("/") + 1);
            String pic1 = baseUri + "page2.jpg";
            String pic2 = baseUri + "page3.jpg";
            String pic3 = baseUri + "page4.jpg";
            String pic4 = baseUri + "page5.jpg";
            String pic5 = baseUri + "page6.jpg";
            String[] url = new String[]{pic1, pic2, pic3, pic4, pic5};
            for (int i = 0; i < url.length; i++) {
                ImageView iv = new ImageView(getApplicationContext());
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(dimWidth, dimHeight);
                // Only the first thumbnail gets the smaller left margin, so it lines up with the
                // row's edge.
                if (i == 0) {
                    llp.leftMargin = dimMargin_wq;
                } else {
                    llp.leftMargin = dimMargin_other;
                }
                // The green fill shows until the image arrives; FIT_XY then stretches the bitmap
                // over the whole view.
                iv.setBackgroundColor(Color.GREEN);
                iv.setScaleType(ScaleType.FIT_XY);
                ll_picture.addView(iv, llp);

                ImageLoadingUtil.loadingImg(iv, url[i]);
            }
        }
        // The cover is requested even when the images string is empty, unlike the previews.
        ImageLoadingUtil.loadingImg(iv_cover, mBook.getImages());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checking on every resume updates the buttons after a download finishes or after
        // returning from the reader.
        flush();
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    private void flush() {
        // fileName is the key's last segment without its extension; for example, key
        // "a/b/math3.zip" gives "math3". That segment must contain a dot, otherwise
        // lastIndexOf(".") lands in the domain, before the last slash, and substring throws.
        String book_url = "http://" + mBook.getIndex().getBucket() + "." + mBook.getIndex().getExtraDomain() + "/" + mBook.getIndex().getKey();
        String fileName = book_url.substring(book_url.lastIndexOf("/") + 1, book_url.lastIndexOf("."));

        // Only the zip's presence is tested here; the extracted folder is checked later, in
        // readBook.
        File book_file = new File(CloudBagApplication.getBookPath("" + mBook.getId()) + fileName + ".zip");
        if (book_file.exists()) {
            //zip下载过
            bt_read.setClickable(true);
            bt_read.setAlpha(1.0f);
            // Read and download are kept mutually exclusive; half alpha together with clickable
            // false marks a button as disabled.
            bt_download.setClickable(false);
            bt_download.setAlpha(0.5f);
        } else {
            bt_read.setClickable(false);
            bt_read.setAlpha(0.5f);
            bt_download.setClickable(true);
            bt_download.setAlpha(1.0f);
        }
        Log.i(TAG, "mBook.getBought():"+mBook.getBought());
        // A bought value of 0 means the book is not yet on the shelf; any other value disables
        // mark.
        if (mBook.getBought() == 0) {
            bt_mark.setAlpha(1.0f);
            bt_mark.setClickable(true);
        } else {
            bt_mark.setAlpha(0.5f);
            bt_mark.setClickable(false);
        }
    }

    /**
     * 下载书本
     */
    private void downBook(final Book book) {
        String book_url = "http://" + book.getIndex().getBucket() + "." + book.getIndex().getExtraDomain() + "/" + book.getIndex().getKey();
        final String fileName = book_url.substring(book_url.lastIndexOf("/") + 1, book_url.lastIndexOf("."));
        // Writes to the same zip path that flush checks, so the next resume flips the buttons.
        HttpApi.getInstance().downloadBook(book_url, CloudBagApplication.getBookPath("" + book.getId()) + fileName + ".zip", new AjaxCallBack<File>() {
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
                // Percent = current / count * 100 in float, so a zero count does not throw; for
                // example, 512 of 2048 gives 25, and completion is forced to 100.
                int pro = 0;
                if (current == count && current != 0) {
                    pro = 100;
                } else {
                    pro = (int) (((float) current / count) * 100);
                }
                bt_download.setText(pro + "%");
            }

            public void onStart() {
                super.onStart();
                ToastUtils.showShort(mContext, "下载开始");
                bt_download.setText("0%");
            }

            public void onSuccess(File t) {
                // The book is registered on the shelf first, but that reply comes later through
                // onAfterUIRun, so the reader opens without waiting for it.
                super.onSuccess(t);

                /*首先把书本添加到我的书架再执行各种操作*/
                addBook(book.getId());

                bt_download.setText("");
                bt_download.setBackgroundResource(R.drawable.button_book_download);
                bt_download.setClickable(false);
                // Extracts into the book's folder; ReaderActivity opens only when the extraction
                // returns true.
                boolean upZip = upZip("" + book.getId(), fileName);
                if (upZip) {
                    Intent intent = new Intent(mContext, ReaderActivity.class);
                    intent.putExtra("id", "" + book.getId());
                    intent.putExtra("fileName", fileName);
                    intent.putExtra("catalog", book.getToc());
                    intent.putExtra("isFree", true);
                    startActivity(intent);
                }

                DialogTools.closeWaittingDialog();
            }

            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                ToastUtils.showShort(mContext, strMsg);
                bt_download.setText("");
                // Clickable is left unchanged here, so after a failure the button can be tapped
                // again to retry.
                bt_download.setBackgroundResource(R.drawable.button_book_download);
                DialogTools.closeWaittingDialog();
            }
        });
    }

    /**
     * Sends an ADD_BOOK request carrying millis, the stored token and a body holding the bookId.
     * onAfterUIRun picks the result out by that action name, and any exception while building or
     * starting the request is only printed.
     */
    private void addBook(int id) {
        try {
            Log.e(TAG, "添加本书到我的课本");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json = new JSONObject();
            json.put("bookId", id);
            // The body goes in as a serialized JSON string, not as a nested object.
            jsonObject.put("body", json.toString());
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://portal.example/portal/services/book/saveBook");
            exchangeBean.setAction("ADD_BOOK");
            exchangeBean.setPostContent(jsonObject.toString());
            // exchangeBase is inherited; its request type must be set before start.
            exchangeBase.setRequestType("2");
            exchangeBase.start(mContext, exchangeBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangebean) {
        super.onAfterUIRun(exchangebean);
        Log.e(TAG, "exchangebean:" + exchangebean);
        // Any non-null reply counts as success, whatever its content; a null bean or empty
        // callback only logs.
        if (exchangebean != null && exchangebean.callBackContent != null) {

            if (TextUtils.equals(exchangebean.action, "ADD_BOOK")) {
                // Only the in-memory Book changes, so the next flush disables mark.
                mBook.setBought(1);
                Toast.makeText(mContext, "添加成功！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.e(TAG, "添加失败");
        }
    }

    /**
     * 解压书本
     */
    private boolean upZip(String string, String fileName) {
        // Extracts getBookPath(string)+fileName+".zip" into getBookPath(string) itself, and
        // returns true only if upZipFile throws no ZipException or IOException.
        boolean isUpSuccess = false;
        try {
            ZipUtils.upZipFile(new File(CloudBagApplication.getBookPath(string) + fileName + ".zip"), CloudBagApplication.getBookPath(string));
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

    private void readBook(Book book) {
        String book_url = "http://" + book.getIndex().getBucket() + "." + book.getIndex().getExtraDomain() + "/" + book.getIndex().getKey();
        String fileName = book_url.substring(book_url.lastIndexOf("/") + 1, book_url.lastIndexOf("."));

        // The extracted folder shares the zip's name without ".zip". It is unzipped only when
        // missing, so an earlier extraction is reused.
        File bookDir = new File(CloudBagApplication.getBookPath("" + book.getId()) + fileName);
        File book_zip = new File(CloudBagApplication.getBookPath("" + book.getId()) + fileName + ".zip");
        if (book_zip.exists()) {
            if (!bookDir.exists()) {
                if (!upZip("" + book.getId(), fileName)) {
                    ToastUtils.showShort(mContext, "解压失败");
                    return;
                }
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * One listener type serves the three buttons and the share popup, dispatching on the clicked
     * view's id.
     */
    private class mOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_download:
                    Button b = (Button) v;
                    // A button already showing the downloaded label is refused with a toast
                    // instead of downloading again.
                    if (b.getText().toString().equals("已下载")) {
                        ToastUtils.showShort(mContext, "该课本已经下载");
                        return;
                    }
                    // The background switches to the downloading look before the request starts;
                    // onSuccess and onFailure restore it.
                    bt_download.setBackgroundResource(R.drawable.button_book_downloading);
                    downBook(mBook);
                    break;
                case R.id.bt_read:
                    readBook(mBook);
                    break;
                case R.id.bt_mark:
                    addBook(mBook.getId());
                    // Mark is disabled right away, before any reply, to block repeat taps; bought
                    // is updated only when the reply arrives.
                    bt_mark.setClickable(false);
                    bt_mark.setAlpha(0.5f);
                    break;
                default:
                    break;
            }
        }
    }
}
