/*
 * Lets a teacher post a text entry to a class, taking the class id and screen title from the
 * launching Intent and sending the trimmed text when the submit button is tapped. The post is a
 * Volley POST whose outer JSON carries a timestamp, the stored token and the inner body serialized
 * as a string, and the title decides the post type inside that body. A waiting dialog is shown
 * before the request is built and closed on success, on network error or on a JSON build failure.
 * On a "200" code the activity returns RESULT_OK so the launching screen can reload; any other
 * code shows the server's message and keeps the screen open.
 */
package com.pribelio.ebag.teacher.activity.myclass;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.DisplayUtil;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.DialogTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布动态
 *
 */
public class AddEventActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEt_content;
    private Button mBtn;
    /**
     * Read from the "id" extra, falling back to 0 when the extra is absent.
     */
    private int mClassId;
    /**
     * Read from the "title" extra; used both as the screen title and in add to choose the post
     * type.
     */
    private String mTitle;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_add_event;
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        mClassId = intent.getIntExtra("id", 0);
        mTitle = intent.getStringExtra("title");
        setTitle(mTitle);
        mEt_content = (EditText) findViewById(R.id.et_content);
        mBtn = (Button) findViewById(R.id.btn_submit);

    }

    @Override
    protected void bindEvents() {
        mBtn.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Trimming makes whitespace-only input count as empty, so it gets the toast and no request
        // is sent.
        String content = mEt_content.getText().toString().trim();
        if (content.length() == 0) {
            ToastUtils.showShort(mContext, "内容不能为空");
        } else {
            add(content);
        }

    }

    /**
     * Builds the nested request and enqueues it; the dialog opened first is closed by each
     * outcome, including a JSONException thrown while building.
     */
    private void add(String content) {
        DialogTools.showWaittingDialog(mContext);
        try {
            RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
            JSONObject json = new JSONObject();
            json.put("classId", mClassId);
            json.put("content", content);
            // ClassEventActivity launches this screen with "发布事件", which contains "事件", so its
            // posts go out as type 3, the same type that screen queries; any other title posts
            // type 1.
            if (mTitle.contains("事件")) {
                json.put("type", 3);
            } else {
                json.put("type", 1);
            }
            // The inner object is stored as JSON text rather than as a nested object, so the
            // server receives the body as an escaped string.
            jsonObject.put("body", json.toString());
            // only the body is logged, the token stays out of the log
            Log.d(TAG, "request: " + json.toString());
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Method.POST,
                    "https://www.school.example/ebag-portal/services/clazz/addDynamicMessage", jsonObject,
                    new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogApi.d(TAG, "response->" + response.toString());
                    DialogTools.closeWaittingDialog();
                    parse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error only closes the dialog, with no message, leaving the text in
                    // place for another tap.
                    DialogTools.closeWaittingDialog();
                    LogApi.e("TAG", error.getMessage(), error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            // Enqueueing returns at once; Volley delivers the listener callbacks on the main
            // thread, where touching the dialog and views is allowed.
            requestQueue.add(jsonRequest);

        } catch (JSONException e) {
            DialogTools.closeWaittingDialog();
            e.printStackTrace();
        }
    }

    private void parse(JSONObject response) {
        // optString turns a numeric 200 into "200" as well, so the comparison works whether the
        // server sends the code as a number or a string.
        String code = response.optString("code");
        if ("200".equals(code)) {
            ToastUtils.showShort(mContext, "发布成功!");
            // The empty Intent with RESULT_OK is what ClassEventActivity.onActivityResult checks
            // before reloading page 1.
            setResult(RESULT_OK, new Intent());
            DisplayUtil.closeKeyboard(this);
            finish();

        } else {
            // If "message" is absent, optString yields an empty string and the toast is blank.
            String message = response.optString("message");
            ToastUtils.showShort(mContext, message);
        }

    }

}
