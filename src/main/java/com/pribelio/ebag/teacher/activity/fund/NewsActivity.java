/*
 * Shows a donor-company screen with two independent lists: a fixed preview of the four latest fund
 * news items and a paged, pull-to-refresh list of companies. initDatas fires two requests at once:
 * loadData for the news and LoadCompany(1) for the companies. Each success callback fills its own
 * list, which its adapter holds by reference, then notifies that adapter. Tapping a news row opens
 * its page in NewsDetailsActivity, tapping a company opens EnterpriseActivity with its name, image
 * and introduction, and the more link opens MoreNewsActivity. Only the company list pages, tracked
 * by currentPage.
 */
package com.pribelio.ebag.teacher.activity.fund;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.pribelio.ebag.teacher.adapter.fund.CompanyAdapter;
import com.pribelio.ebag.teacher.adapter.fund.NewsAdapter;
import com.pribelio.ebag.teacher.bean.Company;
import com.pribelio.ebag.teacher.bean.FundNews;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.IntentUtils;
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

public class NewsActivity extends BaseActivity implements XListView.IXListViewListener {
    private TextView mTv_more;
    /**
     * Plain ListView, so its click positions index mNewsList directly.
     */
    private ListView mNewsListView;
    /**
     * Paged list that drives onRefresh and onLoadMore, with this activity as its listener.
     */
    private XListView mCompanyListView;

    /**
     * Holds only the news from the latest successful loadData response; it is cleared before each
     * fill.
     */
    private List<FundNews> mNewsList = new ArrayList<>();

    private NewsAdapter mNewsAdapter;

    /**
     * Company rows across all pages loaded so far, shared with CompanyAdapter by reference.
     */
    private List<Company> mcompanyList = new ArrayList<>();
    private CompanyAdapter mCompanyAdapter;

    /**
     * Last company page that loaded successfully; the news list does not use it.
     */
    private int currentPage;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_news;
    }

    @Override
    protected void initViews() {
        RelativeLayout layout_titleBar = (RelativeLayout) findViewById(R.id.titleBarView);
        layout_titleBar.setBackgroundColor(Color.parseColor("#4a4a4a"));
        setTitle("捐助企业");
        mTv_more = (TextView) findViewById(R.id.tv_more);
        mNewsListView = (ListView) findViewById(R.id.news_listview);
        mCompanyListView = (XListView) findViewById(R.id.company_listview);
        mNewsAdapter = new NewsAdapter(mContext, mNewsList);
        mNewsListView.setAdapter(mNewsAdapter);
        mCompanyAdapter = new CompanyAdapter(mContext, mcompanyList);
        mCompanyListView.setAdapter(mCompanyAdapter);
        mCompanyListView.setXListViewListener(this);
    }

    @Override
    protected void bindEvents() {
        mNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No offset here, unlike the company list below, so position 0 opens the first
                // news item.
                FundNews fundNews = mNewsList.get(position);
                String url = fundNews.getUrl();
                Intent intent = new Intent(mContext, NewsDetailsActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });

        mCompanyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The company list's positions are shifted by one against mcompanyList, so
                // position 1 opens the first company.
                Company company = mcompanyList.get(position - 1);
                Intent intent = new Intent(mContext, EnterpriseActivity.class);
                intent.putExtra("title", company.getCompanyName());
                intent.putExtra("img_path", company.getImage());
                intent.putExtra("introduce", company.getIntroduce());
                startActivity(intent);
            }
        });

        mTv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.start_activity(mContext, MoreNewsActivity.class);
            }
        });
    }

    @Override
    protected void initDatas() {
        // Both requests are queued back to back and can finish in either order; each callback
        // touches only its own list.
        loadData();
        LoadCompany(1);
    }

    /**
     * Requests one page of companies. The envelope holds the stored token, the time in
     * milliseconds and a body string such as {"page":1,"pageSize":10}. The response's body string
     * is parsed again, and Gson reads its companyList array.
     */
    private void LoadCompany(final int page) {
        DialogTools.showWaittingDialog(mContext);
        RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            jsonObject.put("millis", System.currentTimeMillis());
            JSONObject json = new JSONObject();
            json.put("page", page);
            json.put("pageSize", 10);
            jsonObject.put("body", json.toString());
            LogApi.d(TAG, "request -->" + json.toString());
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/ebag-portal/services/fund/getCompanyList", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    DialogTools.closeWaittingDialog();
                    LogApi.d(TAG, response.toString());
                    String code = response.optString("code");
                    String message = response.optString("message");
                    // A code other than "200" shows the server's message and leaves the list as it
                    // was.
                    if ("200".equals(code)) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(response.optString("body"));
                            String json = jsonObject1.optString("companyList");
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<Company>>() {
                            }.getType();
                            List<Company> companyList = gson.fromJson(json, type);
                            // Page 1 (first load or refresh) replaces the list; later pages append
                            // to it.
                            if (page==1){
                            mcompanyList.clear();
                            }
                            // currentPage advances only here, on success, so a failed load-more
                            // retries the same page.
                            currentPage=page;
                            mcompanyList.addAll(companyList);
                            // Fewer than 10 rows is taken as the last page, so pull-to-load is
                            // turned off; e.g. 10 rows on page 2 keep it on, 4 rows turn it off.
                            if (companyList.size() >= 10) {
                                mCompanyListView.setPullLoadEnable(true);
                            } else {
                                mCompanyListView.setPullLoadEnable(false);
                            }
                            mCompanyAdapter.notifyDataSetChanged();
                            mCompanyListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                            // Ends whichever pull gesture started this request.
                            mCompanyListView.stopRefresh();
                            mCompanyListView.stopLoadMore();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils.showShort(mContext, message);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error the list and currentPage are left unchanged; only the
                    // pull indicators are stopped.
                    DialogTools.closeWaittingDialog();
                    mCompanyListView.stopRefresh();
                    mCompanyListView.stopLoadMore();
                    ToastUtils.showShort(mContext, "请检查手机网络");
                }
            }) {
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
            ToastUtils.showShort(mContext, "获取失败");
        }
    }

    /**
     * Fetches the news preview: always page 1 with a pageSize of 4, from the same news endpoint
     * that MoreNewsActivity pages through with a page size of 10.
     */
    private void loadData() {
        DialogTools.showWaittingDialog(mContext);
        RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            jsonObject.put("millis", System.currentTimeMillis());
            JSONObject json = new JSONObject();
            json.put("page", 1);
            json.put("pageSize", 4);
            jsonObject.put("body", json.toString());
            LogApi.d(TAG, "request -->" + json.toString());
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/ebag-portal/services/fund/getCompanyNewsList", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    DialogTools.closeWaittingDialog();
                    LogApi.d(TAG, response.toString());
                    String code = response.optString("code");
                    String message = response.optString("message");
                    if ("200".equals(code)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.optString("body"));
                            String json = jsonObject.optString("companyNewsList");
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<FundNews>>() {
                            }.getType();
                            List<FundNews> newsList = gson.fromJson(json, type);
                            // The preview is replaced wholesale on every success, so it never
                            // accumulates across responses.
                            mNewsList.clear();
                            mNewsList.addAll(newsList);
                            mNewsAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils.showShort(mContext, message);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed preview leaves any earlier news in place and does not touch the
                    // company list.
                    DialogTools.closeWaittingDialog();
                    ToastUtils.showShort(mContext, "请检查手机网络");
                }
            }) {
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
        // Refresh reloads only the companies; the news preview is not fetched again.
        LoadCompany(1);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last successful one.
        LoadCompany(currentPage+1);
    }
}
