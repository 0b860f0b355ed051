/*
 * Shows the education fund screen: an introduction text, six tappable entry rows and an expandable
 * list of fund members. initViews binds the widgets and attaches MemberAdapter to the mDatas list,
 * bindEvents wires the row and child clicks, and initDatas starts two POST requests on the
 * application-wide Volley queue. The fund-info reply fills the introduction and caches four text
 * sections in fields, while the member reply refills mDatas and refreshes the list. onClick reads
 * those cached fields, so a text entry tapped before a successful fund-info reply passes null as
 * its text.
 */
package com.pribelio.ebag.teacher.activity.fund;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.pribelio.ebag.teacher.adapter.fund.MemberAdapter;
import com.pribelio.ebag.teacher.bean.FundMemberVoList;
import com.pribelio.ebag.teacher.bean.FundMenber;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.ListViewUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.DialogTools;
import com.pribelio.ebag.teacher.widget.AnimatedExpandableListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教育基金
 */
public class FundActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Entry rows; each sends its tap to onClick, which switches on the view id to pick the screen
     * to open.
     */
    private RelativeLayout mLayout_enterprise, mLayout_crowdfunding, mLayout_rules, mLayout_speech, mLayout_regime,
            mLayout_architecture;
    private TextView mTv_recommendation;
    private AnimatedExpandableListView mListView;
    /**
     * Backing list shared with mMemberAdapter; the member reply clears and refills this same
     * instance rather than replacing it, so the adapter keeps seeing current data.
     */
    private List<FundMenber> mDatas;
    private MemberAdapter mMemberAdapter;

    /**
     * Texts for the charter, speech, policy and structure entries, set only by a fund-info reply
     * with code 200; null until then.
     */
    private String constitution;
    private String speech;
    private String policies;
    private String framework;


    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_fund;
    }

    @Override
    protected void initViews() {

        RelativeLayout layout_titleBar = (RelativeLayout) findViewById(R.id.titleBarView);
        layout_titleBar.setBackgroundColor(Color.parseColor("#4a4a4a"));
        setTitle("教育基金");

        mLayout_enterprise = (RelativeLayout) findViewById(R.id.layout_enterprise);
        mLayout_crowdfunding = (RelativeLayout) findViewById(R.id.layout_crowdfunding);
        mLayout_rules = (RelativeLayout) findViewById(R.id.layout_rules);
        mLayout_speech = (RelativeLayout) findViewById(R.id.layout_speech);
        mLayout_regime = (RelativeLayout) findViewById(R.id.layout_regime);
        mLayout_architecture = (RelativeLayout) findViewById(R.id.layout_architecture);

        mTv_recommendation = (TextView) findViewById(R.id.tv_recommendation);
        mListView = (AnimatedExpandableListView) findViewById(R.id.listview);

        // Created before the adapter because the adapter is handed this exact list instance.
        mDatas = new ArrayList<>();
        mMemberAdapter = new MemberAdapter(mContext, mDatas);
        mListView.setAdapter(mMemberAdapter);
    }

    @Override
    protected void bindEvents() {
        mLayout_enterprise.setOnClickListener(this);
        mLayout_crowdfunding.setOnClickListener(this);
        mLayout_rules.setOnClickListener(this);
        mLayout_speech.setOnClickListener(this);
        mLayout_regime.setOnClickListener(this);
        mLayout_architecture.setOnClickListener(this);

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Takes the child item from the row's tag, which must be a FundMemberVoList; any
                // other tag type fails this cast, and a missing tag leaves member null.
                FundMemberVoList member = (FundMemberVoList) v.getTag();
                Intent intent = new Intent(mContext, EnterpriseActivity.class);
                intent.putExtra("title", member.getName());
                intent.putExtra("img_path", member.getImage());
                intent.putExtra("introduce", member.getIntroduce());
                startActivity(intent);
                // Returning false reports the click as not consumed by this listener.
                return false;
            }
        });
    }

    @Override
    protected void initDatas() {
        loadData();
    }

    /**
     * Builds and queues the fund-info and member-info requests together under one waiting dialog;
     * every success and error callback closes that dialog.
     */
    private void loadData() {
        DialogTools.showWaittingDialog(mContext);
        RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
        try {
            JSONObject jsonObject = new JSONObject();
            // Both requests use the same envelope: the stored token, the current time in
            // milliseconds and an empty body string.
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("body", "");
            // Volley sends jsonObject as the POST body and delivers these listeners on the main
            // thread, so views are updated directly inside them.
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://www.portal-host.example/ebag-portal/services/fund/getEducationFund",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            DialogTools.closeWaittingDialog();
                            LogApi.d(TAG, response.toString());
                            // optString gives an empty string for a missing key, so a reply
                            // without a code falls to the else branch and toasts its message.
                            String code = response.optString("code");
                            String message = response.optString("message");
                            if ("200".equals(code)) {
                                try {
                                    // The body arrives as a JSON string inside the envelope and is
                                    // parsed a second time; a malformed body throws before any
                                    // field is set, leaving the cached texts as they were.
                                    JSONObject body = new JSONObject(response.optString("body"));
                                    String introduce = body.optString("introduce");
                                    mTv_recommendation.setText(introduce);
                                    // A key missing from the body becomes an empty string rather
                                    // than null.
                                    constitution = body.optString("constitution");
                                    speech = body.optString("speech");
                                    policies = body.optString("policies");
                                    framework = body.optString("framework");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtils.showShort(mContext, "获取信息失败");
                                }
                            } else {
                                ToastUtils.showShort(mContext, message);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            DialogTools.closeWaittingDialog();
                            ToastUtils.showShort(mContext, "请检查手机网络");
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };

            // Separate envelope with its own timestamp for the member-list request.
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            jsonObject2.put("millis", System.currentTimeMillis());
            jsonObject2.put("body", "");
            JsonRequest<JSONObject> jsonRequest2 = new JsonObjectRequest(Request.Method.POST, "https://www.portal-host.example/ebag-portal/services/fund/getFundMemberInfo",
                    jsonObject2,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            DialogTools.closeWaittingDialog();
                            LogApi.d(TAG, response.toString());
                            String code = response.optString("code");
                            String message = response.optString("message");
                            if ("200".equals(code)) {
                                Gson gson = new Gson();
                                // The TypeToken keeps the generic element type, so Gson builds
                                // FundMenber objects instead of generic maps.
                                Type type = new TypeToken<List<FundMenber>>() {
                                }.getType();
                                // An empty body string makes Gson return null, which the check
                                // below turns into an empty list.
                                List<FundMenber> list = gson.fromJson(response.optString("body"), type);
                                // Cleared before refilling so a repeated load does not duplicate
                                // members.
                                mDatas.clear();
                                if (list != null) {
                                    mDatas.addAll(list);
                                }
                                mMemberAdapter.notifyDataSetChanged();
                                // Called after notifyDataSetChanged so the height is worked out
                                // against the new rows.
                                ListViewUtils.setListViewHeight(mListView);
                            } else {
                                ToastUtils.showShort(mContext, message);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            DialogTools.closeWaittingDialog();
                            ToastUtils.showShort(mContext, "请检查手机网络");
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };

            // Both requests are queued back to back and may finish in either order; each handler
            // only touches its own views and fields.
            requestQueue.add(jsonRequest);
            requestQueue.add(jsonRequest2);
        } catch (JSONException e) {
            e.printStackTrace();
            DialogTools.closeWaittingDialog();
            ToastUtils.showShort(mContext, "获取信息失败");
        }
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Built up front for the four text entries; the first two cases ignore it and start their
        // own screens.
        Intent intent = new Intent(this, IntroduceActivity.class);
        switch (v.getId()) {
            case R.id.layout_enterprise:
                startActivity(new Intent(this,NewsActivity.class));
                break;
            case R.id.layout_crowdfunding://项目众筹
                startActivity(new Intent(this,CrowdFundActivity.class));
                break;
            case R.id.layout_rules://基金会章程
                intent.putExtra("title", "基金会章程");
                intent.putExtra("introduce", constitution);
                startActivity(intent);
                break;
            case R.id.layout_speech://会长致辞
                intent.putExtra("title", "会长致辞");
                intent.putExtra("introduce", speech);
                startActivity(intent);
                break;
            case R.id.layout_regime://政策制度
                intent.putExtra("title", "政策制度");
                intent.putExtra("introduce", policies);
                startActivity(intent);
                break;
            case R.id.layout_architecture://组织结构
                intent.putExtra("title", "组织结构");
                intent.putExtra("introduce", framework);
                startActivity(intent);
                break;
        }
    }
}
