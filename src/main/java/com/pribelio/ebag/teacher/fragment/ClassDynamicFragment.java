/*
 * Shows a paged feed of class activity posts for the class id stored by StorageUtil, with
 * pull-down to reload the first page and pull-up to load the next one. initDatas starts the first
 * load. The pull listeners set refreshState and call getClassDynamic, which queues a Volley POST.
 * When the reply arrives, the listener first ends the pull animation that refreshState names, then
 * parseClassDynamic updates mPage and mList. The adapter is created on the first successful parse
 * and is only notified on later parses.
 */
package com.pribelio.ebag.teacher.fragment;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.BaseFragment;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.ClassDynamic;
import com.pribelio.ebag.teacher.bean.Dynamic;
import com.pribelio.ebag.teacher.custom.PullToRefreshView;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;
import com.pribelio.ebag.teacher.util.StorageUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassDynamicFragment extends BaseFragment {

    /**
     * The Volley callbacks read this when the reply arrives, not when the request was sent, so a
     * pull started in between decides which indicator gets closed.
     */
    private int refreshState = 1; // 1表示下拉,2表示上拉 
    private ListView mListView;
    private List<Dynamic> mList = new ArrayList<Dynamic>();
    private static final String TAG = ClassDynamicFragment.class.getSimpleName();
    public DynamicAdapter mAdapter;
    
    private int mClassId; //班级ID
    /**
     * This is the last page that was parsed successfully; it only changes in parseClassDynamic, so
     * a failed pull-up retries the same next page.
     */
    private int mPage; //页码

    private PullToRefreshView pullRefresh;

    @Override
    protected int getLayoutId() {
        return R.layout.class_dynamic_fragment;
    }

    @Override
    protected void initViews(View view) {
        // The class id is read once, when the views are created; a class stored later is not
        // picked up until the views are built again.
        mClassId = StorageUtil.getInstance().getClassId(mContext);
        pullRefresh = (PullToRefreshView) view.findViewById(R.id.pullRefresh);
        // The footer starts hidden, and it is hidden again after each footer load, whether that
        // load succeeds or fails.
        pullRefresh.mFooterView.setVisibility(View.GONE);
        mListView = (ListView) view.findViewById(R.id.lv_class_dynamic);
        init();
    }

    @Override
    protected void bindEvents() {
        
    }

    @Override
    protected void initDatas() {
        getClassId();
    }

    private void init() {
        pullRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Setting mPage to 1 here means a pull-down always restarts from the first page,
                // even before its reply arrives.
                mPage = 1;
                refreshState = 1;
                getClassDynamic(mClassId, 1);
            }
        });

        pullRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                refreshState = 2;
                // For example, after pages 1 and 2 have loaded, mPage is 2, so a pull-up requests
                // page 3.
                getClassDynamic(mClassId, mPage + 1);
            }
        });
    }

    private void getClassId() {
        // Loads page 1 for the stored class id; refreshState stays at its current value, which is
        // 1 on the first load.
        getClassDynamic(mClassId, 1);
    }

    /**
     * page is final so the response listener can hand it to parseClassDynamic, which stores it as
     * mPage.
     */
    private void getClassDynamic(int classId, final int page) {
        try {
            RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject object = new JSONObject();
            object.put("millis", System.currentTimeMillis());
            object.put("token", StorageUtil.getInstance().getJsonToken(getActivity()));
            JSONObject jsonObject = new JSONObject();
            // classId and page are sent as strings, while pageSize is sent as the number 10.
            jsonObject.put("classId", "" + classId);
            jsonObject.put("page", String.valueOf(page));
            jsonObject.put("pageSize", 10);
            object.put("body", jsonObject.toString());

            Log.d(TAG, "ClassDynamicFragment request: " + jsonObject.toString());
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                    "https://www.school-portal.example/portal/services/clazz/dynamic", object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogApi.d(TAG, "ClassDynamicFragment response->" + response.toString());
                            // The initial load leaves refreshState at 1, so its reply calls
                            // onHeaderRefreshComplete even though no pull took place.
                            if (refreshState == 1) {
                                pullRefresh.onHeaderRefreshComplete();
                            } else if (refreshState == 2) {
                                pullRefresh.onFooterRefreshComplete();
                                pullRefresh.mFooterView.setVisibility(View.GONE);
                            }
                            parseClassDynamic(page, response);
                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure, only the pull indicator is closed and the error is
                            // logged; mList and mPage keep their values.
                            if (refreshState == 1) {
                                pullRefresh.onHeaderRefreshComplete();
                            } else if (refreshState == 2) {
                                pullRefresh.onFooterRefreshComplete();
                                pullRefresh.mFooterView.setVisibility(View.GONE);
                            }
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
            mQueue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析班级动态数据
     * @param page
     * @param response
     */
    private void parseClassDynamic(int page, JSONObject response) {
        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            String code = jsonObject.optString("code");
            // A reply with any other code changes nothing on screen and shows no message.
            if (code.equals("200")) { // 成功
                String body = jsonObject.optString("body");
                Gson gson = new Gson();
                Type type = new TypeToken<ClassDynamic>() {
                }.getType();
                ClassDynamic classDynamic = gson.fromJson(body, type);
                // mPage is updated before the size check, so an empty page still counts as loaded,
                // and the next pull-up asks for the page after it.
                mPage = page;
                // Page 1 replaces the list; every later page is appended to it.
                if (page == 1){
                    mList.clear();
                }
                if (classDynamic.getDynamicList() != null && classDynamic.getDynamicList().size() > 0) {
                    mList.addAll(classDynamic.getDynamicList());
                }
                // A new adapter is built when none exists or when the ListView holds a different
                // one; otherwise the existing adapter is just notified.
                if (mAdapter == null || mListView.getAdapter() != mAdapter) {
                    mAdapter = new DynamicAdapter(mList);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class DynamicAdapter extends BaseAdapter {
        /**
         * It is constructed with mList itself, so getCount here and the mList lookup in getView
         * read the same data.
         */
        private List<Dynamic> mDynamicList;

        public DynamicAdapter(List<Dynamic> list) {
            mDynamicList = list;
        }

        @Override
        public int getCount() {
            return (mDynamicList == null) ? 0 : mDynamicList.size();
        }

        @Override
        public Object getItem(int position) {
            return (mDynamicList == null) ? null : mDynamicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated only when none can be reused; reused rows get their holder back
            // from the tag, so findViewById runs once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.item_class_dynamic, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon_item_class_dynamic);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title_item_class_dynamic);
                holder.content = (TextView) convertView.findViewById(R.id.tv_content_item_class_dynamic);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Dynamic dynamic = mList.get(position);

            // 加头像
            String imgPath = "http://public-resource.example/usericon/"+Integer.valueOf(dynamic.getCreateBy());
            ImageLoadingUtil.loadingImg(holder.icon, imgPath);
            holder.title.setText(dynamic.getNickName());
            holder.content.setText(dynamic.getContent());
            return convertView;
        }
    }

    class ViewHolder {
        ImageView icon; //头像
        TextView title; //姓名
        TextView content; //内容
    }
}
