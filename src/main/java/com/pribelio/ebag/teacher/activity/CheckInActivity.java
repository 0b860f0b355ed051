/*
 * Check-in screen for the signed-in user: it shows the stored avatar and nickname, fetches the
 * coin count and consecutive-day streak with a Volley POST, and decides whether today is already
 * checked in. The fetched state lives in mIsCheck and mContinueDay, which the button click reads
 * later. A repeat click only shows a toast; otherwise checkIn() posts the current time and, on
 * success, updates the streak text and button locally without fetching again. A waiting dialog
 * opens before each request and is closed in every reply, error or build-failure path.
 */
package com.pribelio.ebag.teacher.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.custom.CircleImageView;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.DateUtil;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.CorrectRewardDialog;
import com.pribelio.ebag.teacher.view.DialogTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTv_title;
    private CircleImageView mIv_icon;
    private TextView mTv_name;
    private TextView mTv_count;
    private TextView mTv_continue;
    private Button mBtn_checkin;
    /**
     * True once today's check-in is known to be done, either from the initial fetch or a
     * successful checkIn(), and onClick uses it to block a second request; it starts false, so a
     * click before the fetch returns sends a check-in.
     */
    private boolean mIsCheck;
    /**
     * Streak as text, "0" when the server gives none; checkIn() adds 1 only for display and never
     * writes the result back here.
     */
    private String mContinueDay;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_checkin;
    }

    @Override
    protected void initViews() {
        mTv_title = (TextView) findViewById(R.id.title_text);
        mTv_title.setText("签到中心");
        mBtn_checkin = (Button) findViewById(R.id.btn_cheackin);
        mIv_icon = (CircleImageView) findViewById(R.id.iv_icon);
        mTv_name = (TextView) findViewById(R.id.tv_name);
        mTv_continue = (TextView) findViewById(R.id.tv_continue);
        mTv_count = (TextView) findViewById(R.id.tv_coin_count);
    }

    @Override
    protected void bindEvents() {
        mBtn_checkin.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        // Both values come from the UserEntity saved at login.
        ImageLoadingUtil.loadingImg(mIv_icon, StorageUtil.getInstance().getUserEntity(mContext).getHeadUrl());
        mTv_name.setText(StorageUtil.getInstance().getUserEntity(mContext).getNickName());
        DialogTools.showWaittingDialog(mContext);
        // Requests go on the application-wide Volley queue, and their callbacks update this
        // activity's views.
        RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
        JSONObject jsonObject = new JSONObject();
        try {
            // This request carries only token and millis, with no "body" field.
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            jsonObject.put("millis", System.currentTimeMillis());
            JSONObject json = new JSONObject();
            LogApi.d(TAG, "request info -->" + jsonObject.optLong("millis"));
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://www.school-portal.example/ebag-portal/services/user/getUserCheckInInfo",
                    jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    DialogTools.closeWaittingDialog();
                    LogApi.d(TAG, "response info -->" + response.toString());
                    // As with the registration replies, success is code "200", with the payload as
                    // a JSON string in "body".
                    String code = response.optString("code");
                    String message = response.optString("message");
                    if ("200".equals(code)) {
                        String body = response.optString("body");
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            String yunCount = jsonObject.optString("yunCount");
                            String userCheckIn = jsonObject.optString("userCheckIn");
                            // 从未签到过的用户没有签到记录(null)，按未签到处理
                            JSONObject json = new JSONObject(TextUtils.isEmpty(userCheckIn) || "null".equals(userCheckIn) ? "{}" : userCheckIn);
                            // The count is shown as received, and checkIn() later parses this text
                            // as an integer for its dialog.
                            mTv_count.setText(yunCount);
                            String checkInDate = json.optString("checkInDate");
                            String checkInDay = json.optString("checkInDay");
                            // A missing day count is shown and stored as "0" so checkIn() can
                            // compute the next value.
                            if(TextUtils.isEmpty(checkInDay)){
                                mTv_continue.setText("连续签到0天");
                                mContinueDay = "0";
                            }else{
                                mContinueDay = checkInDay;
                                mTv_continue.setText("连续签到"+checkInDay+"天");
                            }
                            //签到日期为空 或者今天不等于签到日期  今天未签到
                            if(TextUtils.isEmpty(checkInDate)){
                                mBtn_checkin.setBackgroundResource(R.drawable.btn_check_in_no);
                                mIsCheck = false;
                            }else{
                                // Assumes checkInDate has at least 10 characters; only those are
                                // compared with DateUtil.getCurrentDate(), so a record from any
                                // earlier day counts as not checked in today.
                                String substring = checkInDate.substring(0, 10);
                                String currentDate = DateUtil.getCurrentDate();
                                if(substring.equals(currentDate)){
                                    mBtn_checkin.setBackgroundResource(R.drawable.btn_check_in_yes);
                                    mIsCheck = true;
                                }else{
                                    mBtn_checkin.setBackgroundResource(R.drawable.btn_check_in_no);
                                    mIsCheck = false;
                                }
                            }

                        } catch (JSONException e) {
                            // A malformed body shows the same connection-failure toast as a
                            // network error; the dialog was already closed at the top of
                            // onResponse.
                            e.printStackTrace();
                            ToastUtils.showShort(mContext, "连接失败");
                        }
                    } else {
                        ToastUtils.showShort(mContext, message);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    DialogTools.closeWaittingDialog();
                    ToastUtils.showShort(mContext, "连接失败");
                }
            }) {
                // Both requests override the headers so the exchange is declared as UTF-8 JSON.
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
            // Building the JSON failed before anything was queued, so no callback will close the
            // dialog and it is closed here.
            e.printStackTrace();
            DialogTools.closeWaittingDialog();
            ToastUtils.showShort(mContext, "连接失败");
        }
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the check-in button is handled, and mIsCheck decides between a toast and a request.
        switch (v.getId()) {
            case R.id.btn_cheackin:
                if (mIsCheck) {
                    ToastUtils.showShort(mContext, "今天已经签到啦~~");
                } else {
                    checkIn();
                }
                break;
        }
    }

    /**
     * 签到
     */
    private void checkIn() {
        DialogTools.showWaittingDialog(mContext);
        try {
            RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            jsonObject.put("millis", System.currentTimeMillis());
            JSONObject json = new JSONObject();
            // checkInDate is the device's current time from DateUtil, so the server records the
            // client clock.
            json.put("checkInDate", DateUtil.getCurrentTime());
            // As in the fetch, the body goes in as a JSON string inside the envelope.
            jsonObject.put("body", json.toString());
            LogApi.d(TAG,"request -->"+json.toString());
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://www.school-portal.example/ebag-portal/services/user/addUserCheckIn",
                    jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    DialogTools.closeWaittingDialog();
                    LogApi.d(TAG, response.toString());
                    String code = response.optString("code");
                    String message = response.optString("message");
                    if ("200".equals(code)) {
                        CorrectRewardDialog dialog = new CorrectRewardDialog(mContext);
                        dialog.setTitle("签到成功");
                        // The dialog shows the coin count fetched earlier (0 if the text is
                        // empty); the text view itself is not refreshed after this check-in, and
                        // Integer.valueOf needs numeric text.
                        dialog.setYun_coin_count(TextUtils.isEmpty(mTv_count.getText()) ? 0 : Integer.valueOf(mTv_count.getText().toString()));
                        dialog.show();
                        // Example: a streak of "3" shows "连续签到4天" and an empty streak shows 1;
                        // mContinueDay stays unchanged, and setting mIsCheck stops a second
                        // increment.
                        int day = (TextUtils.isEmpty(mContinueDay) ? 0 : Integer.valueOf(mContinueDay))+1;
                        mTv_continue.setText("连续签到"+day+"天");
                        mBtn_checkin.setBackgroundResource(R.drawable.btn_check_in_yes);
                        mIsCheck = true;
                    } else {
                        ToastUtils.showShort(mContext, message);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A network failure leaves mIsCheck false, so the user can tap again.
                    DialogTools.closeWaittingDialog();
                    ToastUtils.showShort(mContext, "签到失败,请稍后重试");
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
            requestQueue.add(jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            DialogTools.closeWaittingDialog();
            ToastUtils.showShort(mContext,"签到失败,请稍后重试");
        }
    }
}
