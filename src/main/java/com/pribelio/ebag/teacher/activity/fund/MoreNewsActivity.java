/*
 * Shows a paged, pull-to-refresh list of fund news and opens a tapped item's page in
 * NewsDetailsActivity. initDatas loads page 1, onRefresh reloads page 1, and onLoadMore asks for
 * currentPage + 1. Each of these posts one request. Its success callback appends the parsed items
 * to mList, the list the adapter was built on, and then notifies the adapter. currentPage changes
 * only after a successful page, so a failed load-more asks for the same page again next time.
 */
package com.pribelio.ebag.teacher.activity.fund;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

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
import com.pribelio.ebag.teacher.adapter.fund.NewsAdapter;
import com.pribelio.ebag.teacher.bean.FundNews;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.DialogTools;
import com.pribelio.ebag.teacher.widget.XListView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreNewsActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView mListView;

    /**
     * Shared with NewsAdapter by reference; this class only clears it or appends to it and never
     * replaces it, so the adapter keeps seeing the same list.
     */
    private List<FundNews> mList =new ArrayList<>();
    private NewsAdapter mNewsAdapter;
    /**
     * Last page that loaded successfully; it starts at 0 and the first success sets it to 1.
     */
    private int currentPage;


    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_more_news;
    }

    @Override
    protected void initViews() {
        RelativeLayout layout_titleBar = (RelativeLayout) findViewById(R.id.titleBarView);
        layout_titleBar.setBackgroundColor(Color.parseColor("#4a4a4a"));
        mListView=(XListView)findViewById(R.id.listview);
        mNewsAdapter=new NewsAdapter(mContext,mList);
        mListView.setAdapter(mNewsAdapter);
        mListView.setXListViewListener(this);
    }

    @Override
    protected void bindEvents() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one from the clicked position before indexing mList, so position 1
                // opens mList.get(0).
                FundNews fundNews=mList.get(position-1);
                String url=fundNews.getUrl();
                Intent intent=new Intent(mContext,NewsDetailsActivity.class);
                intent.putExtra("url",url);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initDatas() {
        loadData(1);
    }

    /**
     * Builds the request envelope: the stored token, the current time in milliseconds, and a body
     * that is itself a JSON string holding page and a fixed pageSize of 10, e.g.
     * {"page":2,"pageSize":10} as text.
     */
    private void loadData(final int page) {
        DialogTools.showWaittingDialog(mContext);
        RequestQueue requestQueue= CloudBagApplication.getInstance().getRequestQueue();
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            jsonObject.put("millis", System.currentTimeMillis());
            JSONObject json=new JSONObject();
            json.put("page",page);
            json.put("pageSize",10);
            jsonObject.put("body",json.toString());
            LogApi.d(TAG, "request -->" + json.toString());
            JsonRequest<JSONObject> jsonRequest=new JsonObjectRequest(Request.Method.POST, "https://api.example/ebag-portal/services/fund/getCompanyNewsList", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    DialogTools.closeWaittingDialog();
                    LogApi.d(TAG, response.toString());
                    String code = response.optString("code");
                    String message = response.optString("message");
                    if ("200".equals(code)){
                        try {
                            // Only a "200" code reaches here; the response body is a JSON string
                            // that is parsed again before Gson reads the companyNewsList array.
                            JSONObject jsonObject=new JSONObject(response.optString("body"));
                            String json=jsonObject.optString("companyNewsList");
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<FundNews>>() {}.getType();
                            List<FundNews> fundNewses=gson.fromJson(json, type);
                            // Page 1 replaces the list so a refresh does not duplicate items;
                            // later pages append.
                            if (page==1){
                             mList.clear();
                            }
                            // A full page of 10 suggests more may follow, so load-more stays on;
                            // e.g. 7 items on page 3 turn it off.
                            if (fundNewses.size() >= 10) {
                                mListView.setPullLoadEnable(true);
                            } else {
                                mListView.setPullLoadEnable(false);
                            }
                            currentPage = page;
                            mList.addAll(fundNewses);
                            mNewsAdapter.notifyDataSetChanged();
                            mListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                            // Both stop calls run, so whichever of refresh or load-more started
                            // this request is ended.
                            mListView.stopLoadMore();
                            mListView.stopRefresh();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        ToastUtils.showShort(mContext,message);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network failure the page number is left unchanged and both pull
                    // indicators are stopped.
                    DialogTools.closeWaittingDialog();
                    ToastUtils.showShort(mContext,"请检查手机网络");
                    mListView.stopLoadMore();
                    mListView.stopRefresh();
                }
            }){
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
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

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    @Override
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last one that loaded.
        loadData(currentPage+1);
    }
}
