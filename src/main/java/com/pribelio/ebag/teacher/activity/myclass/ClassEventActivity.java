/*
 * Shows a paged list of a class's events: getEvent posts a page request for type 3 entries, ten
 * per page, and parse decodes the body with Gson into ClassDynamic and appends its entries to
 * mList, which backs EventAdapter. Pull-to-refresh, the first load and a RESULT_OK return from
 * AddEventActivity all request page 1, which clears the list first. Load-more asks for currentPage
 * + 1 and is only enabled while the previous page came back full. An empty-text view replaces the
 * list when there is nothing to show.
 */
package com.pribelio.ebag.teacher.activity.myclass;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Request.Method;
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
import com.pribelio.ebag.teacher.bean.ClassDynamic;
import com.pribelio.ebag.teacher.bean.Dynamic;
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

/**
 * 班级事件
 *
 */
public class ClassEventActivity extends BaseActivity implements  XListView.IXListViewListener,View.OnClickListener{


    private XListView mListView;

    /**
     * True only when the last page returned at least ten entries; setupListView turns it into
     * whether load-more is enabled.
     */
    private boolean mHasMore;
    /**
     * Set only when a "200" response is parsed, so after a failed load-more the next attempt asks
     * for the same page again.
     */
    private int currentPage;
    /**
     * Shared between parse, which fills it, and EventAdapter, which reads it; changes are followed
     * by notifyDataSetChanged in setupListView.
     */
    private List<Dynamic> mList = new ArrayList<Dynamic>();
    private EventAdapter mEventAdapter;
    private int mClassId;
    private TextView mEmpty_view;


    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_class_event;
    }

    @Override
    protected void initViews() {
        setTitle("班级事件");
        TextView tv_add = (TextView) findViewById(R.id.tv_release);
        tv_add.setVisibility(View.VISIBLE);
        tv_add.setText("添加新事件");
        tv_add.setOnClickListener(this);

        mListView = (XListView) findViewById(R.id.listview);
        mListView.setXListViewListener(this);
        mEventAdapter = new EventAdapter();
        mListView.setAdapter(mEventAdapter);
        mEmpty_view = (TextView) findViewById(R.id.tv_empty);
    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected void initDatas() {
        // The class id must be read before getEvent, because the request body uses it.
        mClassId = getIntent().getIntExtra("id", 0);
        getEvent(1);

    }

    /**
     * page is final because the response listener captures it and passes it to parse.
     */
    private void getEvent(final int page) {
        DialogTools.showWaittingDialog(mContext);
        try {
            RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
            JSONObject json = new JSONObject();
            json.put("classId", mClassId);
            json.put("type", 3);
            json.put("page", page);
            // Must stay in step with the threshold of 10 in parse, which decides from a full page
            // that more may follow.
            json.put("pageSize", 10);
            jsonObject.put("body", json.toString());
            // only the body is logged, the token stays out of the log
            Log.d(TAG, "class event request: " + json.toString());
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Method.POST,
                    "https://www.school.example/ebag-portal/services/clazz/dynamic", jsonObject,
                    new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogApi.d(TAG, "class event response->" + response.toString());
                    DialogTools.closeWaittingDialog();
                    parse(response, page);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogTools.closeWaittingDialog();
                    // Both indicators are stopped because an error can come from either a refresh
                    // or a load-more request.
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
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
            requestQueue.add(jsonRequest);

        } catch (JSONException e) {
            DialogTools.closeWaittingDialog();
            e.printStackTrace();
        }
    }

    private void parse(JSONObject response, int page) {
        String code = response.optString("code");
        if (code.equals("200")) {
            String body = response.optString("body");
            Gson gson = new Gson();
            Type type = new TypeToken<ClassDynamic>() {
            }.getType();
            ClassDynamic dynamic = gson.fromJson(body, type);
            ArrayList<Dynamic> list = dynamic.getDynamicList();
            // The page is recorded even when it comes back empty. For example, pages 1 and 2 with
            // ten entries each and an empty page 3 leave currentPage at 3 and mHasMore false.
            currentPage = page;
            // Clearing only for page 1 makes a refresh replace the list while later pages append.
            if (page == 1) {
                mList.clear();
            }
            if (list != null && list.size() > 0) {
                mEmpty_view.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mList.addAll(list);

                // Example: a page of 10 entries keeps load-more on; a page of 7 switches it off.
                if (list.size() >= 10) {
                    mHasMore = true;
                } else {
                    mHasMore = false;
                }

            } else {
                mHasMore = false;
                // an empty later page keeps the entries already shown
                if (mList.isEmpty()) {
                    mEmpty_view.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            }
            setupListView();


        } else {
            ToastUtils.showShort(mContext, response.optString("message"));
        }

    }

    protected void setupListView() {
        mEventAdapter.notifyDataSetChanged();
        if (mHasMore) {
            mListView.setPullLoadEnable(true);

        } else {
            mListView.setPullLoadEnable(false);

        }

        // Keeps the list hidden whenever it has no entries, matching the empty view shown in
        // parse.
        mListView.setVisibility(mList.isEmpty() ? View.GONE : View.VISIBLE);
        // Stamps the pull header with the current time on every successful parse.
        mListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }


    @Override
    public void onClick(View v) {
        // Only the "添加新事件" text registers this listener, so each click opens the post screen for
        // this class.
        Intent intent = new Intent(this, AddEventActivity.class);
        intent.putExtra("id", mClassId);
        intent.putExtra("title", "发布事件");
        // onActivityResult does not check the request code, so any RESULT_OK return reloads the
        // list from page 1.
        startActivityForResult(intent, 1);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            getEvent(1);
        }

    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }


    @Override
    public void onRefresh() {
        getEvent(1);

    }

    @Override
    public void onLoadMore() {
        getEvent(currentPage + 1);
    }

    class ViewHolder {
        TextView tv_time, tv_content;
    }

    class EventAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts the entries in mList; an empty list gives 0.
            return mList.size() > 0 ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList.size() > 0 ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated only when there is no recycled row; reused rows get their
            // ViewHolder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_class_event, null);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Dynamic dynamic = mList.get(position);
            // Only the first ten characters of the creation date string are shown.
            holder.tv_time.setText(dynamic.getCreateDate().substring(0, 10));
            holder.tv_content.setText(dynamic.getContent());

            return convertView;
        }
    }


}
