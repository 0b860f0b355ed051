/*
 * Confirms payment of one crowdfunding project, received as the crowdfund extra, by WeChat or
 * Alipay. Tapping pay asks the server for a signed order through exchangeBase, and onAfterUIRun
 * routes each reply by the action name it was sent with. A WeChat order goes through mHandler to
 * the WeChat app, with its trade number kept on the application object; this class does not query
 * the WeChat outcome. An Alipay order runs PayTask on a worker thread whose result returns through
 * mHandler, which then asks the server for the order's state. That reply, combined with the Alipay
 * result status, decides whether PaySuccessActivity opens.
 */
package com.pribelio.ebag.teacher.activity.fund;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.alipay.PayResult;
import com.pribelio.ebag.teacher.bean.CrowFund;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.NetWorkUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基金支付
 */
public class FundPayActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIv_wx_select, mIv_alipay_select;
    private TextView mTv_sum, mTv_detail;
    /**
     * Chosen payment method; starts as WeChat and is changed only by the two method rows.
     */
    private boolean wx_pay = true;
    private CrowFund mCrowFund;

    private IWXAPI wxapi;
    /**
     * Alipay order number taken from the sign reply and sent back when querying the payment
     * result.
     */
    private String mAlipayTradeNo;
    /**
     * Message codes for mHandler: SDK_PAY_FLAG carries the Alipay result string, WX_API the WeChat
     * order JSON string.
     */
    private static final int SDK_PAY_FLAG = 1;

    private final int WX_API = 2;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_fund_pay;
    }

    @Override
    protected void initViews() {
        setTitle("确认支付");
        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        findViewById(R.id.btn_pay).setOnClickListener(this);
        RelativeLayout layout_wx = (RelativeLayout) findViewById(R.id.layout_wx);
        RelativeLayout layout_alipay = (RelativeLayout) findViewById(R.id.layout_alipay);
        layout_wx.setOnClickListener(this);
        layout_alipay.setOnClickListener(this);

        mIv_wx_select = (ImageView) findViewById(R.id.iv_wx_select);
        mIv_alipay_select = (ImageView) findViewById(R.id.iv_alipay_select);
        mTv_sum = (TextView) findViewById(R.id.tv_sum);
        mTv_detail = (TextView) findViewById(R.id.tv_detail);
    }

    @Override
    protected void bindEvents() {
    }

    @Override
    protected void initDatas() {
        // Requires the starting intent to carry a CrowFund under "crowdfund"; with no extras at
        // all this line throws.
        mCrowFund = (CrowFund) getIntent().getExtras().get("crowdfund");//获得集资项目
        mTv_sum.setText("¥  " + mCrowFund.getSupportAmount());
        mTv_detail.setText(mCrowFund.getProjectName());
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_wx:
                mIv_wx_select.setImageResource(R.drawable.icon_select_pay);
                mIv_alipay_select.setImageResource(R.drawable.icon_unselect_pay);
                wx_pay = true;
                break;
            case R.id.layout_alipay:
                mIv_wx_select.setImageResource(R.drawable.icon_unselect_pay);
                mIv_alipay_select.setImageResource(R.drawable.icon_select_pay);
                wx_pay = false;
                break;
            case R.id.btn_pay:
                // The selected method picks which sign endpoint is called; both replies come back
                // through onAfterUIRun.
                if (wx_pay) {
                    getWxSign();
                } else {
                    getSign();
                }
                break;
        }
    }

    /**
     * 微信的sign
     */
    private void getWxSign() {
        // The phone's IP is part of the WeChat sign request, so nothing is sent when none is
        // found.
        String phoneIp = NetWorkUtils.getPhoneIp();
        if (TextUtils.isEmpty(phoneIp)) {
            ToastUtils.showShort(mContext, "请检查手机网络");
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("millis", System.currentTimeMillis());
                jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
                JSONObject json = new JSONObject();
                json.put("projectId", mCrowFund.getId());
                json.put("version", "teacher");
                json.put("ip", phoneIp);
                // The inner body is sent as a JSON string inside the outer envelope, not as a
                // nested object.
                jsonObject.put("body", json.toString());
                ExchangeBean exchangeBean = new ExchangeBean();
                exchangeBean.setUrl("https://www.portal-host.example/ebag-portal/services/fund/getCrowdFundingInfoWxSign");
                exchangeBean.setAction("GET_WEIXIN_SIGN");
                exchangeBean.setPostContent(jsonObject.toString());
                exchangeBase.setRequestType("2");
                // The reply comes back through onAfterUIRun, matched by the action name set above.
                exchangeBase.start(mContext, exchangeBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 微信支付
     */
    private void wxpay(String sign) {
        // The app id is registered before the install and API checks below.
        wxapi.registerApp("YOUR_WX_APP_ID");
        boolean isWXAppInstalledAndSupported = wxapi.isWXAppInstalled()
                && wxapi.isWXAppSupportAPI();
        if (!isWXAppInstalledAndSupported) {
            ToastUtils.showShort(mContext, "请安装微信");
        } else {
            boolean isPaySupported = wxapi.getWXAppSupportAPI() >= 570425345; // 此语句的作用是检测微信中是否有支付
            if (!isPaySupported) {
                ToastUtils.showShort(mContext, "请安装高版本的微信");
            } else {
                Toast.makeText(mContext, "获取订单中...", Toast.LENGTH_SHORT).show();
                //发送
                Message msg = new Message();
                msg.what = WX_API;
                msg.obj = sign;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 阿里支付的sign
     */
    private void getSign() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
            JSONObject json = new JSONObject();
            json.put("projectId", mCrowFund.getId());
            json.put("version", "teacher");
            // Unlike the WeChat sign request, no phone IP is sent.
            jsonObject.put("body", json.toString());
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.portal-host.example/ebag-portal/services/fund/getCrowdFundingInfoSign");
            exchangeBean.setAction("GET_ALIPAY_SIGN");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBase.setRequestType("2");
            exchangeBase.start(mContext, exchangeBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with no explicit looper during construction, so it runs on the main thread; the
     * Alipay worker thread reaches the UI only through this handler.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // Wraps the raw Alipay result string; its status is read later in onAfterUIRun
                    // from this same object.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("millis", System.currentTimeMillis());
                        jsonObject.put("token", StorageUtil.getInstance().getJsonToken(FundPayActivity.this.mContext));
                        JSONObject json = new JSONObject();
                        // Asks for the state of the order saved from the Alipay sign reply.
                        json.put("outTradeNo", mAlipayTradeNo);
                        json.put("type", "1");
                        jsonObject.put("body", json.toString());
                        ExchangeBean exchangeBean = new ExchangeBean();
                        exchangeBean.setUrl("https://www.portal-host.example/ebag-portal/services/fund/getPayResultByOrderNo");
                        exchangeBean.setAction("GET_PAY_RESULT");
                        exchangeBean.setPostContent(jsonObject.toString());
                        // The PayResult rides along on the bean so the reply handler can combine
                        // the server state with the SDK status.
                        exchangeBean.setOtherParameter(payResult);
                        exchangeBase.setRequestType("2");
                        exchangeBase.start(mContext, exchangeBean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case WX_API:
                    try {
                        String sign = (String) msg.obj;
                        // A null or empty body shows a server error instead of building a pay
                        // request.
                        if (sign != null && sign.length() > 0) {
                            Log.e("get server pay params:", sign);
                            JSONObject json = new JSONObject(sign);
                            // A reply containing retcode is treated as an error and its retmsg is
                            // shown.
                            if (null != json && !json.has("retcode")) {
                                PayReq req = new PayReq();
                                // Each field is read with getString, so any missing key throws and
                                // ends in the catch below, which toasts the exception message.
                                req.appId = json.getString("appid");
                                req.partnerId = json.getString("partnerid");
                                req.prepayId = json.getString("prepayid");
                                req.nonceStr = json.getString("noncestr");
                                req.timeStamp = json.getString("timestamp");
                                req.packageValue = json.getString("package");
                                req.sign = json.getString("sign");
                                req.extData = "app data"; // optional
                                String wxTradeNo = json.getString("outTradeNo");
                                // Stored on the application object before sending, so the trade
                                // number outlives this screen once WeChat takes over.
                                CloudBagApplication.getInstance().setWxTradeNo(wxTradeNo);//outTradeNo号
                                wxapi.sendReq(req);
                            } else {
                                Log.d("PAY_GET", "返回错误" + json.getString("retmsg"));
                                Toast.makeText(mContext, "返回错误" + json.getString("retmsg"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Log.d("PAY_GET", "服务器请求错误");
                            Toast.makeText(mContext, "服务器请求错误", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e("PAY_GET", "异常：" + e.getMessage());
                        Toast.makeText(mContext, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };



    /**
     * 支付宝支付业务
     *
     * @param payInfo 服务器返回的订单信息
     */
    private void alipay(final String payInfo) {

        // PayTask.pay blocks until the user leaves the Alipay flow, so it runs on its own thread
        // and hands the result string to mHandler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(FundPayActivity.this.mContext);
                String result = alipay.pay(payInfo, true);
               LogApi.d(TAG, "支付结果" + result);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Dispatches on the action name set when each request was built; a null bean or null reply
     * content is ignored.
     */
    @Override
    public void onAfterUIRun(ExchangeBean exchangebean) {
        super.onAfterUIRun(exchangebean);
        if (exchangebean != null && exchangebean.getCallBackContent() != null) {
            if ("GET_ALIPAY_SIGN".equals(exchangebean.getAction()))
                try {
                    JSONObject jsonObject = new JSONObject(exchangebean.getCallBackContent());
                    String body = jsonObject.optString("body");
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if ("200".equals(code)) {
                        // The body is itself JSON holding the signed order string under content
                        // and the trade number under outTradeNo.
                        JSONObject jsonBody = new JSONObject(body);
                        LogApi.d(TAG, "body==" + body);
                        alipay(jsonBody.optString("content"));
                        mAlipayTradeNo = jsonBody.optString("outTradeNo");
                    } else {
                        ToastUtils.showShort(mContext, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }else if("GET_WEIXIN_SIGN".equals(exchangebean.getAction())){
                try {
                    JSONObject jsonObject = new JSONObject(exchangebean.getCallBackContent());
                    String body = jsonObject.optString("body");
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if ("200".equals(code)) {
                        LogApi.d(TAG, "body==" + body);
                        // The WeChat body is passed on unparsed; mHandler parses it.
                        wxpay(body);
                    } else {
                        ToastUtils.showShort(mContext, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if ("GET_PAY_RESULT".equals(exchangebean.getAction())){
                try {
                    JSONObject json = new JSONObject(exchangebean.getCallBackContent());
                    // optString makes body empty rather than null when missing, so the equals
                    // calls below cannot throw.
                    String body = json.optString("body");
                    // The PayResult attached in the SDK_PAY_FLAG case of mHandler.
                    PayResult payResult = (PayResult) exchangebean.getOtherParameter();
                    String resultStatus = payResult.getResultStatus();
                    Intent intent = new Intent(this, PaySuccessActivity.class);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Only the server's SUCCESS opens the success page; a body other than
                        // SUCCESS or FAIL shows nothing.
                        if (body.equals("SUCCESS")) {
                            startActivity(intent);
                            finish();
                        } else if (body.equals("FAIL")) {
                            ToastUtils.showShort(this, "支付失败");
                        }
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        if (body.equals("SUCCESS")) {
                            startActivity(intent);
                            finish();
                        } else if (body.equals("FAIL")) {
                            ToastUtils.showShort(this, "支付失败");
                        }
                    } else {
                        Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
