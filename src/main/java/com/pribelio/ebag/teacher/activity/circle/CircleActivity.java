/*
 * Shows a paged list of circles fetched from the portal server in a pull-to-refresh list, ten per
 * page. Each fetch goes through circleList, whose Volley callback hands the response to parse.
 * parse replaces or extends circleList and records the page and whether more pages may exist, and
 * setupListView then redraws the adapter and the list's loading state. onResume and onRefresh ask
 * for page 1, which clears the data, while onLoadMore asks for the page after the last one parsed.
 * Tapping a row opens the message screen for that circle, and the add icon opens the search
 * screen.
 */
package com.pribelio.ebag.teacher.activity.circle;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.pribelio.ebag.teacher.adapter.circle.CircleAdapter;
import com.pribelio.ebag.teacher.bean.Circle;
import com.pribelio.ebag.teacher.util.IntentUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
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

/**
 * Acts as its own XListView listener, so pull gestures call onRefresh and onLoadMore below.
 */
public class CircleActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView circle_list;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same instance.
     */
    private ArrayList<Circle> circleList;
    private CircleAdapter adapter;
    private ImageView add_img;
    /**
     * Set by parse from the size of the last page and read by setupListView to turn pulling for
     * more on or off.
     */
    private boolean mHasMore;
    /**
     * Last page number that came back with code 200; onLoadMore builds on it, so a failed or
     * rejected request leaves it unchanged.
     */
    private int currentPage;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.circle_layout;
    }

    @Override
    protected void initViews() {
        setTitle("教育圈子");
        RelativeLayout titleBarLayout = (RelativeLayout) findViewById(R.id.titleBarView);
        titleBarLayout.setBackgroundColor(Color.parseColor("#748fff"));
        circle_list = (XListView) findViewById(R.id.flock_list);
        add_img = (ImageView) findViewById(R.id.iv_add);
        add_img.setVisibility(View.VISIBLE);
        add_img.setImageResource(R.drawable.add);
    }

    @Override
    protected void bindEvents() {
        circle_list.setXListViewListener(this);
        circle_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is reduced by one before indexing circleList, so a tap at
                // position 1 reads element 0.
                Circle circle = circleList.get(position-1);
                Intent intent = new Intent(mContext,FlockMessageAcivity.class);
                // The next screen gets the circle as separate extras rather than as the Circle
                // object, with the id turned into a string.
                intent.putExtra("id",String.valueOf(circle.getId()));
                intent.putExtra("title",circle.getCircleName());
                intent.putExtra("url",circle.getHeadUrl());
                intent.putExtra("createBy",circle.getCreateBy());
                intent.putExtra("detaileInfo",circle.getDetaileInfo());
                intent.putExtra("nickName",circle.getNickName());
                startActivity(intent);


            }
        });
        add_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.start_activity(mContext,SearchCirleActivity.class);
            }
        });

    }

    @Override
    protected void initDatas() {
        circleList = new ArrayList<>();
        adapter = new CircleAdapter(mContext,circleList);
        circle_list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 every time the screen comes to the front, so the list is rebuilt
        // after returning from the message or search screens.
        circleList(1);
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    /**
     * Builds the envelope the portal expects: a timestamp, the stored token, and the paging
     * parameters serialised to text under body rather than nested as an object. For page 3 that
     * text holds pageSize 10 and page 3.
     */
    private void circleList(final int page){
        try {
            RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis",System.currentTimeMillis());
            jsonObject.put("token",StorageUtil.getInstance().getJsonToken(this));
            JSONObject json = new JSONObject();
            json.put("pageSize",10);
            json.put("page",page);
            jsonObject.put("body",json.toString());
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://www.portal-server.example/ebag-portal/services/user/getCircleList",jsonObject,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG,"response -> " + response.toString());
                    // page is captured from the call so parse knows whether to clear the list and
                    // which page to record.
                    parse(response,page);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a failed call only the pull indicators are stopped; the list, mHasMore
                    // and currentPage stay as they were.
                    Log.e(TAG, error.getMessage(), error);
                    circle_list.stopRefresh();
                    circle_list.stopLoadMore();
                }
            }){
                // Overrides the request headers so the server receives JSON accept and
                // content-type values.
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String,String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            requestQueue.add(jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only code "200" counts as success; any other code shows the server's message as a toast. The
     * body field is itself JSON text that is parsed again, and its cirList field is array text
     * that Gson maps to Circle objects.
     */
    private void parse(JSONObject response,int page){
        String code  = response.optString("code");
        if("200".equals(code)){
            String body = response.optString("body");
            try {
                JSONObject jsonObject = new JSONObject(body);
                currentPage = page;
                // Page 1 replaces the data; any later page is appended after the existing rows.
                if(page == 1){
                    circleList.clear();

                }
                String cirList = jsonObject.optString("cirList");
                Gson gson = new Gson();
                Type type = new TypeToken<List<Circle>>() {
                }.getType();
                List<Circle> list = gson.fromJson(cirList, type);
                // A page as full as the requested size of ten may have a successor, so 10 results
                // enable loading more while 7 disable it; an empty or missing list also turns it
                // off.
                if (list != null && list.size() > 0) {
                    circleList.addAll(list);

                    // 设置有效“更多”
                    if (list.size() >= 10) {
                        mHasMore = true;
                    } else {
                        mHasMore = false;
                    }
                } else {
                    mHasMore = false;
                }
                // Runs after every successful parse, even when nothing was added, so the pull
                // indicators always stop on that path.
                setupListView();


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else{
            String message = response.optString("message");
            ToastUtils.showShort(mContext,message);
        }
    }

    /**
     * 刷新ListView
     */
    protected void setupListView() {
        adapter.notifyDataSetChanged();

        /** 是否显示更多 */
        if (mHasMore) {
            circle_list.setPullLoadEnable(true);
        } else {
            circle_list.setPullLoadEnable(false);
        }

        circle_list.setVisibility(View.VISIBLE);
        // Stamps the list header with the local time of this successful load.
        circle_list.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        circle_list.stopRefresh();
        circle_list.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        circleList(1);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last successful one; while currentPage is still 0 this asks
        // for page 1.
        circleList(currentPage + 1);
    }
}
