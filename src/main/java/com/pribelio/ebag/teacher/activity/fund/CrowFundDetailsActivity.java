/*
 * Shows one crowdfunding project handed over by the list screen: its page is loaded into a WebView
 * and the support button shows its amount. The activity is the click listener for its own buttons
 * and for the share popup's platform entries. onClick sends likes as a POST through the shared
 * Volley queue, opens FundPayActivity for support, and shares through showShare. Share results
 * come back through OneKeyShareCallback, which posts codes 1 or 2 to shareHander so that the toast
 * is shown by that handler. Each click handler that reads mCrowFund relies on initDatas having
 * already set it.
 */
package com.pribelio.ebag.teacher.activity.fund;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.CrowFund;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.util.WebSettingsUtil;
import com.pribelio.ebag.teacher.view.DialogTools;
import com.pribelio.ebag.teacher.view.SharePopupWindow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Filled in through the BaseActivity hooks: the layout id, initViews, bindEvents and initDatas.
 */
public class CrowFundDetailsActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private ProgressBar progressBar;
    private TextView mTv_zan, mTv_share;
    private Button mBtn_support;
    /**
     * Built with this activity as its listener, so taps on the popup's platform entries arrive in
     * onClick below.
     */
    private SharePopupWindow sharePopupWindow;
    /**
     * The project being shown, read from the intent in initDatas; it stays null until then.
     */
    private CrowFund mCrowFund;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_crow_fund_details;
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    @Override
    protected void initViews() {
        RelativeLayout layout_titleBar = (RelativeLayout) findViewById(R.id.titleBarView);
        // Paints the title bar dark grey in code, on top of whatever the layout sets.
        layout_titleBar.setBackgroundColor(Color.parseColor("#4a4a4a"));
        setTitle("项目详情");
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        // Hands both the WebView and its progress bar to the shared settings helper before any URL
        // is loaded.
        WebSettingsUtil.SetWebSeting(webView, progressBar, false);

        mTv_zan = (TextView) findViewById(R.id.tv_zan);
        mTv_share = (TextView) findViewById(R.id.tv_share);
        mBtn_support = (Button) findViewById(R.id.btn_support);

        // Passing this as the listener is why onClick also has cases for wechat_text,
        // wechat_fri_text, qq_text and sina_text.
        sharePopupWindow = new SharePopupWindow(this, this);
    }

    @Override
    protected void bindEvents() {
        mTv_zan.setOnClickListener(this);
        mTv_share.setOnClickListener(this);
        mBtn_support.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        // Expects a Serializable CrowFund under the key "crowd", as CrowdFundActivity puts it; if
        // the intent has no extras, getExtras() returns null and this line throws.
        mCrowFund = (CrowFund) getIntent().getExtras().get("crowd");
        webView.loadUrl(mCrowFund.getUrl());
        // The label and the amount sit on two lines; for example, an amount of 50 shows the label
        // above "¥50".
        mBtn_support.setText("支持一下\n¥" + mCrowFund.getSupportAmount());

    }

    /**
     * 点赞
     *
     * @param id
     */
    private void like(int id) {
        // The wait dialog opened here is closed on every outcome: the response listener, the error
        // listener or the JSONException branch.
        DialogTools.showWaittingDialog(mContext);
        RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            jsonObject.put("millis", System.currentTimeMillis());
            JSONObject json = new JSONObject();
            json.put("id", id);

            // body is sent as a JSON string rather than a nested object, e.g.
            // {"token":…,"millis":…,"body":"{\"id\":7}"}, so the server must parse it a second
            // time.
            jsonObject.put("body", json.toString());

            LogApi.d(TAG, "request -->" + json.toString());

            // Volley delivers both listeners on the main thread, so they can touch dialogs and
            // toasts directly.
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
                    Request.Method.POST, "https://www.portal.example/ebag-portal/services/fund/updateCrowdfundingLikeCount", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            DialogTools.closeWaittingDialog();
                            LogApi.d(TAG, response.toString());
                            String code = response.optString("code");
                            String message = response.optString("message");
                            // Success is decided by the "code" field in the JSON, not the HTTP
                            // status; any other code shows the server's own message.
                            if ("200".equals(code)) {
                                ToastUtils.showShort(mContext, "赞+1");
                            } else {
                                ToastUtils.showShort(mContext, message);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    DialogTools.closeWaittingDialog();
                    // Any Volley failure, such as no connection, a timeout or an error status,
                    // ends up here with the same network toast.
                    ToastUtils.showShort(mContext, "请检查手机网络");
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
            ToastUtils.showShort(mContext, "请求失败");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's own history, so pages opened inside the project
        // page are left one at a time.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("HandlerLeak")
    Handler shareHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtils.showShort(mContext, "分享成功！");
                    break;

                case 2:
                    ToastUtils.showShort(mContext, "分享失败！");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        // tv_zan likes the current project by its id, btn_support passes the project to
        // FundPayActivity under "crowdfund", and each platform entry first dismisses the popup and
        // then shares.
        switch (v.getId()) {
            case R.id.tv_zan:
                like(mCrowFund.getId());
                break;
            case R.id.btn_support:
                Intent intent = new Intent(this, FundPayActivity.class);
                intent.putExtra("crowdfund", mCrowFund);
                startActivity(intent);
                break;
            case R.id.tv_share:
                sharePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.wechat_text:
                sharePopupWindow.dismiss();
                showShare(true, Wechat.NAME, null);
                break;
            case R.id.wechat_fri_text:
                sharePopupWindow.dismiss();
                showShare(true, WechatMoments.NAME, null);
                break;
            case R.id.qq_text:
                sharePopupWindow.dismiss();
                showShare(true, QQ.NAME, null);
                break;
            case R.id.sina_text:
                sharePopupWindow.dismiss();
                showShare(true, SinaWeibo.NAME, null);
                break;
        }
    }

    /**
     * Passed to every share started by showShare; complete and error post to shareHander, while
     * cancel only logs.
     */
    public class OneKeyShareCallback implements PlatformActionListener {

        public void onComplete(Platform plat, int action,
                               HashMap<String, Object> res) {
            Log.e("", "--------------------分享成功---------------" + plat.getName());

            shareHander.sendEmptyMessage(1);
        }

        public void onError(Platform plat, int action, Throwable t) {
            t.printStackTrace();
            shareHander.sendEmptyMessage(2);
            Log.e("", "--------------分享失败--------------" + plat.getName());
        }

        public void onCancel(Platform plat, int action) {
            Log.e("", "-----------取消分享--------------" + plat.getName());
        }
    }

    /**
     * 一键分享
     */
    private void showShare(boolean silent, String platform, String picPath) {
        // Every call from onClick passes silent as true, a platform name and a null picPath.
        final OnekeyShare oks = new OnekeyShare();
        oks.setTitle("示例教育平台");

        String text = getResources().getString(R.string.share_content);
        // Only the Sina Weibo share gets the portal link appended to its text; all platforms also
        // get it as title URL and URL below.
        if (platform.equals(SinaWeibo.NAME)) {
            oks.setText(text + "http://portal.example/ebag-portal/index.dhtml");
        } else {
            oks.setText(text);
        }

        oks.setTitleUrl("http://portal.example/ebag-portal/index.dhtml");
        oks.setUrl("http://portal.example/ebag-portal/index.dhtml");

        oks.setImageUrl("http://static.portal.example/logo_teacher.png");
        oks.setSilent(silent);
        if (platform != null) {
            oks.setPlatform(platform);
        }
        // Dialog mode, SSO disabled for authorization, and the callback are set before show, which
        // starts the share.
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        oks.setCallback(new OneKeyShareCallback());
        oks.show(mContext);
    }
}
