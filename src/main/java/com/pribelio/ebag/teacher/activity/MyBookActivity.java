/*
 * Shows the signed-in user's textbooks, loaded by a Volley POST into mList and drawn by
 * MyBookAdapter. Each row label combines the publisher name, the grade label, the book name and
 * the volume, using lookup maps filled in initDatas. A long press on a row reveals its delete
 * icon. Tapping the icon sends a delete request through exchangeBase, and onAfterUIRun reloads the
 * list when that succeeds. Tapping a row opens the book in ReaderActivity, first downloading and
 * unzipping it if its unpacked folder is absent. The confirm button opens AddBookActivity, and the
 * list reloads when that screen returns.
 */
package com.pribelio.ebag.teacher.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.learn.ReaderActivity;
import com.pribelio.ebag.teacher.activity.library.AddBookActivity;
import com.pribelio.ebag.teacher.bean.Book;
import com.pribelio.ebag.teacher.bean.Published;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.http.HttpApi;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MyBookActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for AddBookActivity. onActivityResult reloads on this code whatever the result
     * code is.
     */
    private static final int ACTION_RESULT_ADDBOOK = 101;
    private TextView mTv_cacle, mTv_add;
    private LinearLayout mLogindView;
    private ListView mListView;
    private RelativeLayout no_data_rl;
    /**
     * parse replaces the whole list rather than adding to it. The adapter and both click listeners
     * index into this field directly, so positions match the last parse.
     */
    private List<Book> mList = new ArrayList<Book>();
    /**
     * Maps grade codes "1" to "6" to display labels. Filled in initDatas.
     */
    private Map<String, String> gradeMap = new HashMap<String, String>();
    /**
     * Maps a publisher key value to its display name, built from the published entries stored on
     * the device.
     */
    private Map<String, String> publishedMap = new HashMap<String, String>();
    private MyBookAdapter mMyBookAdapter;


    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_my_book;
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.title_text)).setText("我的课本");
        mTv_cacle = (TextView) findViewById(R.id.tv_release);
        mTv_cacle.setText("取消");
        mTv_cacle.setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        no_data_rl = (RelativeLayout) findViewById(R.id.no_data_rl);

        mLogindView = (LinearLayout) findViewById(R.id.layout_loading);
        // The loading view stays visible until load gets a response or fails.
        mLogindView.setVisibility(View.VISIBLE);
        mListView = (ListView) findViewById(R.id.listView);
        mMyBookAdapter = new MyBookAdapter();
        mListView.setAdapter(mMyBookAdapter);
    }

    @Override
    protected void bindEvents() {
        // A long press only reveals this row's delete icon and the cancel text. Deletion needs a
        // second tap on the icon. Returning true consumes the long press, so the row's normal
        // click does not also open the book.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The book is captured when the long press happens, so the icon's click deletes
                // the book that was at this position then.
                final Book book = mList.get(position);
                ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
                iv_delete.setVisibility(View.VISIBLE);
                mTv_cacle.setVisibility(View.VISIBLE);
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteBook(book.getId());
                    }
                });
                return true;
            }
        });


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Book book = mList.get(position);
                initBook(book);
            }
        });
    }


    /**
     * The request carries the token, a timestamp and the body. The body is embedded as a JSON
     * string rather than a nested object, the same as in load.
     */
    private void deleteBook(int id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
            jsonObject.put("millis", System.currentTimeMillis());
            JSONObject body = new JSONObject();
            body.put("id", id);
            jsonObject.put("body", body.toString());
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.books-service.example/ebag-portal/services/book/deleteMyBook");
            // This action tag is how onAfterUIRun recognises the delete reply among other
            // exchanges.
            exchangeBean.setAction("DELETE_BOOK");
            exchangeBean.setPostContent(jsonObject.toString());
            // The request type and the start call go through the inherited exchangeBase, with
            // exchangeBean carrying the URL, action and payload.
            exchangeBase.setRequestType("2");
            exchangeBase.start(mContext, exchangeBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangebean) {
        super.onAfterUIRun(exchangebean);
        // The checks run in this order so that a null bean or null content is rejected before
        // getAction is called. Other actions are left to the superclass.
        if (exchangebean != null && exchangebean.getCallBackContent() != null && exchangebean.getAction().equals("DELETE_BOOK")) {
            try {
                JSONObject response = new JSONObject(exchangebean.getCallBackContent());
                String code = response.optString("code");
                String body = response.optString("body");
                String message = response.optString("message");
                // optString returns "" for a missing code, so a missing code counts as failure.
                // The server's message is then shown, which is also "" if it is absent.
                if ("200".equals(code)) {
                    ToastUtils.showShort(mContext, "删除成功!");
                    mTv_cacle.setVisibility(View.GONE);
                    // initDatas rewrites the same map keys and then calls load, so the list
                    // reflects the deletion.
                    initDatas();
                } else {
                    ToastUtils.showShort(mContext, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /*
    课本未解压时先下载并解压，再打开阅读
     */
    private void initBook(final Book book) {
        // fileName is the last path segment of the URL without its extension. For example, a key
        // ending in "/abc.zip" gives "abc".
        String url = "http://" + book.getIndex().getBucket() + "." + book.getIndex().getExtraDomain() + "/" + book.getIndex().getKey();
        final String fileName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
        File file = new File(CloudBagApplication.getBookPath(book.getId() + "") + fileName + ".zip");
        File bookDir = new File(CloudBagApplication.getBookPath(book.getId() + "") + fileName);
        // The unpacked folder is the cache check. If it exists, the book opens directly without
        // checking for the zip.
        if (!bookDir.exists()) {
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setCancelable(false);
            HttpApi.getInstance().downloadBook(url, CloudBagApplication.getBookPath(book.getId() + "") + fileName + ".zip", new AjaxCallBack<File>() {
                @Override
                public void onStart() {
                    super.onStart();
                    progressDialog.setMessage("正在初始化课本，请稍后");
                    progressDialog.show();
                }

                @Override
                public void onLoading(long count, long current) {
                    super.onLoading(count, current);
                    int progress;
                    // The full-size case is set to 100 directly. Otherwise progress is the
                    // fraction times 100, truncated: 512 of 2048 bytes gives 25.
                    if (current == count && current != 0) {
                        progress = 100;
                    } else {
                        progress = (int) (((float) current / (float) count) * 100);
                    }
                    progressDialog.setMessage("正在初始化" + progress + "%课本，请稍后");
                }

                @Override
                public void onSuccess(File t) {
                    super.onSuccess(t);
                    progressDialog.dismiss();
                    // Extraction runs synchronously inside the success callback, and the reader
                    // opens only if it finished without an error.
                    boolean isUpSuccess = upZip(book.getId() + "", fileName);
                    if (isUpSuccess) {
                        Intent intent = new Intent(mContext, ReaderActivity.class);
                        // These are the same extras as the cached branch below, so ReaderActivity
                        // gets identical input on both paths.
                        intent.putExtra("id", book.getId() + "");
                        intent.putExtra("fileName", fileName);
                        intent.putExtra("catalog", book.getToc());
                        intent.putExtra("isFree", true);
                        startActivity(intent);
                    } else {
                        ToastUtils.showShort(mContext, "初始化课本失败");
                    }

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    progressDialog.dismiss();
                    ToastUtils.showShort(mContext, strMsg);
                }
            });
        } else {
            Intent intent = new Intent(mContext, ReaderActivity.class);
            intent.putExtra("id", book.getId() + "");
            intent.putExtra("fileName", fileName);
            intent.putExtra("catalog", book.getToc());
            intent.putExtra("isFree", true);
            startActivity(intent);
        }
    }

    /**
     * A waiting dialog wraps the extraction into the book's directory. The method returns true
     * only when upZipFile completes without a ZipException or IOException, and the dialog closes
     * in both of those outcomes.
     */
    private boolean upZip(String id, String fileName) {
        boolean isUpSuccess = false;
        DialogTools.showWaittingDialog(mContext);
        try {
            File zipfile = new File(CloudBagApplication.getBookPath(id) + fileName + ".zip");
            ZipUtils.upZipFile(zipfile, CloudBagApplication.getBookPath(id));
            isUpSuccess = true;
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        DialogTools.closeWaittingDialog();
        return isUpSuccess;
    }

    @Override
    protected void initDatas() {
        // Grade codes come as strings, so the keys are strings to match Book.getGrade() directly.
        gradeMap.put("1", "一年级");
        gradeMap.put("2", "二年级");
        gradeMap.put("3", "三年级");
        gradeMap.put("4", "四年级");
        gradeMap.put("5", "五年级");
        gradeMap.put("6", "六年级");

        // Published entries come from local storage, not from the network. Each keyValue is mapped
        // to its keyName for the row labels.
        ArrayList<Published> mPublishedsList = StorageUtil.getInstance().getPublishedEntity(this);
        for (Published p : mPublishedsList) {
            publishedMap.put(p.getKeyValue(), p.getKeyName());
        }
        load();
    }

    /**
     * The body field is itself a JSON string. Its "list" field is deserialized by Gson into a
     * List<Book> through a TypeToken, which keeps the generic element type.
     */
    private void parse(JSONObject response) {
        String code = response.optString("code");
        String body = response.optString("body");
        if ("200".equals(code)) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                String list = jsonObject.optString("list");
                Gson gson = new Gson();
                Type type = new TypeToken<List<Book>>() {
                }.getType();
                mList = gson.fromJson(list, type);
                // Shows either the list or the empty-state layout. The loading view was already
                // hidden in onResponse, and the non-200 branch below hides it as well.
                if (mList.size() > 0) {
                    mListView.setVisibility(View.VISIBLE);
                    no_data_rl.setVisibility(View.GONE);
                    mMyBookAdapter.notifyDataSetChanged();
                } else {
                    mListView.setVisibility(View.GONE);
                    no_data_rl.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mLogindView.setVisibility(View.GONE);
        }
    }

    private class MyBookAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size() > 0 ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList.size() > 0 ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_my_book, null);
                holder.iv_book = (ImageView) convertView.findViewById(R.id.iv_book);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows are recycled, so the delete icon is hidden on every bind. Otherwise a reused
            // row could still show the icon revealed by an earlier long press.
            holder.iv_delete.setVisibility(View.GONE);
            Book b = mList.get(position);
            String images = b.getImages();
            final String bookName = b.getBookName();
            String published = b.getPublished();
            String grade = b.getGrade();
            String phase = b.getPhase();
            String volume = "";
            // Phase "1" maps to the upper volume and "2" to the lower volume. Any other phase
            // leaves the volume empty. For example, grade "3", phase "2" and name "数学" yield
            // "<publisher>-三年级-数学-下册".
            if ("1".equals(phase)) {
                volume = "上册";
            } else if ("2".equals(phase)) {
                volume = "下册";
            }
            holder.tv_name.setText(publishedMap.get(published) + "-" + gradeMap.get(grade) + "-" + bookName + "-" + volume);
            // A default cover is set first, and ImageLoadingUtil then loads the book's own image
            // from its images value.
            holder.iv_book.setImageResource(R.drawable.chinese_book);
            ImageLoadingUtil.loadingImg(holder.iv_book, images);

            // The background is chosen by subject name. The white fallback must be set explicitly
            // because a recycled row may still carry a subject background.
            if ("语文".equals(bookName)) {
                convertView.setBackgroundResource(R.drawable.yuwen_cdr);
            } else if ("数学".equals(bookName)) {
                convertView.setBackgroundResource(R.drawable.shuxue_cdr);
            } else if ("英语".equals(bookName)) {
                convertView.setBackgroundResource(R.drawable.yingyu_cdr);
            } else {
                convertView.setBackgroundColor(Color.WHITE);
            }
            return convertView;
        }
    }

    private class ViewHolder {
        ImageView iv_book, iv_delete;
        TextView tv_name;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_release:
                // Only the rows currently on screen are reset. Rows bound later are already reset
                // by getView.
                for (int i = 0; i < mListView.getChildCount(); i++) {
                    View item = mListView.getChildAt(i);
                    item.findViewById(R.id.iv_delete).setVisibility(View.GONE);
                    mTv_cacle.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_confirm:
                Intent intent = new Intent(MyBookActivity.this, AddBookActivity.class);
                startActivityForResult(intent, ACTION_RESULT_ADDBOOK);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list reloads even when AddBookActivity returns without RESULT_OK.
        if (ACTION_RESULT_ADDBOOK == requestCode) {
            load();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each call asks for page 1 with a page size of 10, and parse replaces the list with that
     * response.
     */
    private void load() {
        Log.d(TAG, "加载我的课本列表");
        try {
            RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(MyBookActivity.this));
            JSONObject body = new JSONObject();
            body.put("pageSize", 10);
            body.put("page", 1);
            jsonObject.put("body", body.toString());
            Log.d(TAG, " request -> " + body.toString());
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://www.books-service.example/ebag-portal/services/book/mine",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogApi.d(TAG, "response -> " + response.toString());
                            mLogindView.setVisibility(View.GONE);
                            parse(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("TAG", error.getMessage(), error);
                            mLogindView.setVisibility(View.GONE);
                            ToastUtils.show(mContext, "连接异常,请稍后重试!", Toast.LENGTH_SHORT);
                        }
                    }
            ) {
                // Overridden so the request explicitly asks for and declares JSON in UTF-8.
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            requestQueue.add(jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            mLogindView.setVisibility(View.GONE);
            ToastUtils.showShort(this, "加载失败");
        }
    }
}
