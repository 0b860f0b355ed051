/*
 * Lists crowdfunding projects in a pull-to-refresh XListView, fetched ten per page from the fund
 * service. loadData(page) posts the request, parses body.crowdfundingList into CrowFund objects
 * with Gson, and either replaces mList (page 1) or appends to it, then refreshes the adapter.
 * currentPage records the last page that loaded, and onLoadMore asks for the next one. Tapping a
 * row or its like button opens CrowFundDetailsActivity with that project under "crowd". The share
 * button opens a popup whose entries share through showShare, with results shown as toasts by
 * shareHander.
 */
package com.pribelio.ebag.teacher.activity.fund;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.fund.CrowFundAdapter;
import com.pribelio.ebag.teacher.bean.CrowFund;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.DialogTools;
import com.pribelio.ebag.teacher.view.SharePopupWindow;
import com.pribelio.ebag.teacher.widget.XListView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CrowdFundActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView mListView;
    private CrowFundAdapter mCrowFundAdapter;
    /**
     * Backing data for the adapter; only loadData changes it, and only in its success branch.
     */
    private List<CrowFund> mList = new ArrayList<CrowFund>();
    /**
     * Last page loaded with success; it stays 0 until the first response, and failed loads leave
     * it unchanged.
     */
    private int currentPage;
    private SharePopupWindow sharePopupWindow;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_crow_fund;
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    @Override
    protected void initViews() {
        RelativeLayout layout_titleBar = (RelativeLayout) findViewById(R.id.titleBarView);
        layout_titleBar.setBackgroundColor(Color.parseColor("#4a4a4a"));
        setTitle("助学众筹");
        mListView = (XListView) findViewById(R.id.listview);
        // One listener serves both the adapter's row buttons and the share popup's entries.
        MyClickListener myClickListener = new MyClickListener();
        mCrowFundAdapter = new CrowFundAdapter(mContext, mList, myClickListener);
        mListView.setAdapter(mCrowFundAdapter);

        sharePopupWindow = new SharePopupWindow(this, myClickListener);
    }

    @Override
    protected void bindEvents() {
        mListView.setXListViewListener(this);
        // Row taps and the row's like button both open the same details screen.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, CrowFundDetailsActivity.class);
                // Positions here run one ahead of mList indices: a tap at position 1 opens
                // mList.get(0). The cast to Serializable is what lets the project travel as an
                // intent extra.
                intent.putExtra("crowd", (Serializable) mList.get(position - 1));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initDatas() {
        // Loads the first page when the screen opens; later loads come only from pull-to-refresh
        // and load-more.
        loadData(1);
    }

    private void loadData(final int page) {
        // Every path below closes this dialog: the response listener, the error listener or the
        // JSONException branch.
        DialogTools.showWaittingDialog(mContext);
        RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            jsonObject.put("millis", System.currentTimeMillis());
            JSONObject json = new JSONObject();
            json.put("page", page);
            // The page size of 10 has to match the threshold of 10 used in the response handler to
            // decide whether load-more stays enabled.
            json.put("pageSize", 10);

            jsonObject.put("body", json.toString());

            LogApi.d(TAG, "request -->" + json.toString());

            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
                    Request.Method.POST, "https://www.portal.example/ebag-portal/services/fund/searchCrowdfundingList", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            DialogTools.closeWaittingDialog();
                            LogApi.d(TAG, response.toString());
                            String code = response.optString("code");
                            String message = response.optString("message");
                            if ("200".equals(code)) {
                                try {
                                    // The response body is itself a JSON string, so it is parsed
                                    // again; crowdfundingList inside it is a JSON array string
                                    // that Gson maps to CrowFund objects.
                                    JSONObject jsonObject1 = new JSONObject(response.optString("body"));
                                    String json = jsonObject1.optString("crowdfundingList");
                                    Gson gson = new Gson();
                                    Type listType = new TypeToken<List<CrowFund>>() {
                                    }.getType();
                                    List<CrowFund> list1 = gson.fromJson(json, listType);

                                    // a refresh replaces the list, further pages are appended
                                    if (page == 1) {
                                        mList.clear();
                                    }
                                    mList.addAll(list1);
                                    // currentPage only moves forward here, on success, so a failed
                                    // load-more asks for the same page again next time.
                                    currentPage = page;
                                    // A full page suggests more may follow: 10 items keep
                                    // load-more enabled, 7 turn it off. If exactly 10 remain, the
                                    // next request returns 0 and turns it off then.
                                    if (list1.size() >= 10) {
                                        mListView.setPullLoadEnable(true);
                                    } else {
                                        mListView.setPullLoadEnable(false);
                                    }
                                    mCrowFundAdapter.notifyDataSetChanged();
                                    // Records the time of this successful load as the list's
                                    // refresh time, formatted like 2024-05-01 08:30:00.
                                    mListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                                    // Both indicators are stopped, because the same handler serves
                                    // refresh and load-more.
                                    mListView.stopRefresh();
                                    mListView.stopLoadMore();
                                } catch (JSONException e) {
                                    // If parsing the body throws a JSONException, the exception is
                                    // only printed and mList is left as it was, because clear and
                                    // addAll come after the parse.
                                    e.printStackTrace();
                                }
                            } else {
                                // A non-"200" code shows the server's message and leaves the list
                                // as it is.
                                ToastUtils.showShort(mContext, message);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    DialogTools.closeWaittingDialog();
                    // On a network error both indicators are stopped, and mList and currentPage
                    // are left unchanged.
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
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
            ToastUtils.showShort(mContext, "获取信息失败");
        }

    }

    /**
     * Shared by the adapter's rows and the share popup, so one switch handles both sets of view
     * ids.
     */
    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The cast expects the button's tag to hold the row's CrowFund.
                case R.id.btn_like:
                    Intent intent = new Intent(mContext, CrowFundDetailsActivity.class);
                    intent.putExtra("crowd", (CrowFund) v.getTag());
                    startActivity(intent);
                    break;
                case R.id.btn_share:
                    // Every row's share button opens the same popup, and the share content below
                    // does not depend on the row.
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
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always reloads page 1, which clears mList when it succeeds.
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last loaded one; after pages 1 and 2 have loaded, this
        // requests page 3.
        loadData(currentPage + 1);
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

    /**
     * complete and error report to shareHander instead of showing a toast themselves; cancel is
     * only logged.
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
        // Every call from MyClickListener passes silent as true and a platform name; picPath is
        // always null.
        final OnekeyShare oks = new OnekeyShare();
        oks.setTitle("示例教育平台");

        String text = getResources().getString(R.string.share_content);
        // The portal link is added to the text only for Sina Weibo; the title URL and URL below
        // carry it for every platform.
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
        // Dialog mode, SSO disabled for authorization, and the callback are set before show starts
        // the share.
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        oks.setCallback(new OneKeyShareCallback());
        oks.show(mContext);
    }
}
