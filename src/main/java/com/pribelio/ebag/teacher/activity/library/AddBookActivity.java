/*
 * Shows a list of publishers fetched from the server and opens the classification screen for the
 * one the teacher taps. initDatas sends the request and binds an empty list to the adapter. The
 * base class hands the reply to onAfterUIRun, which appends entries to that same list and
 * refreshes the adapter. A tap reads the Book at the tapped position and passes its id and name on
 * as extras.
 */
package com.pribelio.ebag.teacher.activity.library;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.learn.BookAdapter;
import com.pribelio.ebag.teacher.bean.Book;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.IntentUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：选择版本
 */
public class AddBookActivity extends BaseActivity {
    private ListView book_list;
    /**
     * Shared by the adapter and the response handler; rows are appended to it and never cleared
     * here.
     */
    private ArrayList<Book> bookList;
    private BookAdapter bookAdapter;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_addbook;
    }

    @Override
    protected void initViews() {
        book_list = (ListView) findViewById(R.id.book_list);
        ((TextView) findViewById(R.id.title_text)).setText("选择版本");
    }

    @Override
    protected void bindEvents() {
        book_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both book_classify and published carry the publisher name, but only
                // book_classify is trimmed, so " X " arrives as "X" and " X " respectively.
                BasicNameValuePair classify = new BasicNameValuePair("book_classify", bookList.get(position).getPublished().trim());
                BasicNameValuePair book_id= new BasicNameValuePair("id", bookList.get(position).getId() + "");
                BasicNameValuePair book_name= new BasicNameValuePair("published",bookList.get(position).getPublished());
                IntentUtils.start_activity(mContext, BookClassifyActivity.class, classify,book_id,book_name);
            }
        });
    }

    @Override
    protected void initDatas() {
        // The request only starts here; its result arrives later through onAfterUIRun.
        forBook();
        bookList = new ArrayList<>();
        bookAdapter =new BookAdapter(mContext,bookList);
        book_list.setAdapter(bookAdapter);
    }

    /**
     * 获取电子书出版社列表
     */
    private void forBook() {
        // Any failure while building or sending the request is printed and swallowed, so the list
        // simply stays empty.
        try {
            JSONObject json = new JSONObject();
            json.put("millis", System.currentTimeMillis());
            json.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject jsonObject = new JSONObject();
            // The body is an empty JSON object, put in as a string rather than as a nested object.
            json.put("body", jsonObject.toString());
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.portal.example/ebag-portal/services/basedata/forBook");
            exchangeBean.setAction("FOR_BOOK");
            exchangeBean.setPostContent(json.toString());
            // Sets the request type on the inherited exchange object, not on the bean built above.
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangebean) {
        super.onAfterUIRun(exchangebean);
        if (exchangebean != null) {
            if (exchangebean.callBackContent != null) {
                // Only replies tagged with the action set in forBook are handled here.
                if (exchangebean.getAction().equals("FOR_BOOK")) {
                    try {
                        JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        // The code is compared as a string, so a numeric 200 works too because
                        // optString converts it to "200".
                        if (code.equals("200")) {
                            String body = jsonObject.optString("body");
                            // The body field is itself a JSON string and must be parsed a second
                            // time to reach the array.
                            JSONObject object1 = new JSONObject(body);
                            JSONArray jsonArray = object1.optJSONArray("published");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject optJSONObject = jsonArray.optJSONObject(i);
                                    String id = optJSONObject.optString("id");
                                    String keyName = optJSONObject.optString("keyName");
                                    Book book = new Book();
                                    // Ids are sent as strings and parsed to int, so "12" becomes
                                    // 12.
                                    book.setId(Integer.valueOf(id));
                                    book.setPublished(keyName);
                                    bookList.add(book);
                                }
                            }
                        } else {
                            ToastUtils.showShort(mContext, message);
                        }
                        // Runs on failure codes too, so the adapter is refreshed with whatever the
                        // list already holds.
                        bookAdapter.setBookList(bookList);
                        bookAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }
    @Override
    protected boolean setImmersionType(){
        return false;
    }
}
