/*
 * Shows the outcome of a WeChat payment. onCreate binds the result views and passes the launching
 * intent to the WeChat API, which calls back onResp with an error code. A cancel (-2) or error
 * (-1) code shows a toast and closes the screen. Success (0) posts a Volley request asking the
 * server for the order's pay result, and the success image and text appear only when the server
 * answers "SUCCESS". onNewIntent repeats the handling when the activity is brought up again with a
 * new intent.
 */
package com.pribelio.ebag.teacher.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Description: shows the result of a WeChat payment.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "WXPayEntryActivity";

    /**
     * Created in onCreate; onNewIntent relies on it already existing, because it calls
     * handleIntent on it without a null check.
     */
    private IWXAPI api;

    /**
     * Status text, visible from onCreate until the server confirms success; it is hidden only in
     * that case.
     */
    private TextView mTv_state;
    private ImageView mIv;
    private TextView mTv_success;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
        TextView mTv_title = (TextView) findViewById(R.id.title_text);
        mTv_title.setText("支付结果");
        mTv_state = (TextView) findViewById(R.id.tv_state);
        mTv_state.setVisibility(View.VISIBLE);
        mTv_success = (TextView) findViewById(R.id.tv);
        mIv = (ImageView) findViewById(R.id.iv);
        findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The API object must exist before handleIntent, which parses the intent and calls back
        // onReq or onResp on this activity.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");

        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        //微信支付完成后再次调起本界面
        setIntent(intent);
        // setIntent above makes later getIntent calls return this newer intent; handleIntent then
        // routes the new result to onResp again.
        api.handleIntent(intent, this);
	}

	/**
	 * Left empty: only payment responses are handled here.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Codes other than -2, 0 and -1 match no branch, so the screen stays open unchanged.
		LogApi.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        if (resp.errCode == -2) {//支付取消
            ToastUtils.showShort(WXPayEntryActivity.this, "取消支付");
            finish();
        } else if (resp.errCode == 0) {//支付成功
            // Shared queue from the application object; the request is only queued here and
            // answered asynchronously.
            RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                // The request envelope carries a timestamp, the stored token and a body field; the
                // body holds the inner object as a JSON string, not as a nested object.
                jsonObject.put("millis", System.currentTimeMillis());
                jsonObject.put("token",StorageUtil.getInstance().getJsonToken(this));
                JSONObject json = new JSONObject();
                // The trade number is read from the application object, so it must have been
                // stored there before the payment started.
                json.put("outTradeNo", CloudBagApplication.getInstance().getWxTradeNo());
                json.put("type", "2");
                jsonObject.put("body",json.toString());
                JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST,
                        "https://www.ebag.example/ebag-portal/services/fund/getPayResultByOrderNo", jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // optString yields an empty string when body is absent, so equals
                                // cannot throw; any value other than SUCCESS or FAIL leaves the
                                // screen as it is.
                                String body = response.optString("body");
                                if(body.equals("SUCCESS")){
                                    mTv_state.setVisibility(View.GONE);
                                    mIv.setVisibility(View.VISIBLE);
                                    mTv_success.setVisibility(View.VISIBLE);
                                }else if(body.equals("FAIL")){
                                    ToastUtils.showShort(WXPayEntryActivity.this, "付款失败");
                                    finish();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors are only logged; the screen keeps showing the
                        // status text.
                        Log.e("TAG", error.getMessage(), error);
                    }
                }) {
                    // Overrides the request headers so the POST is sent and answered as UTF-8
                    // JSON.
                    @Override
                    public Map<String, String> getHeaders() {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Accept", "application/json");
                        headers.put("Content-Type", "application/json; charset=UTF-8");
                        return headers;
                    }
                };
                mQueue.add(jsonRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (resp.errCode == -1) {//出现异常
            ToastUtils.showShort(WXPayEntryActivity.this, "出现异常");
            finish();
        }
	}
}
