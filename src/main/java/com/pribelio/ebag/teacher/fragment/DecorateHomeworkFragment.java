/*
 * Lists the homework a teacher has already published for one subject and grade, in a paged list
 * with pull-to-refresh and load-more. loadData posts a request for one page of 10 items, and parse
 * converts the reply's body into DecorateHomewor items. Page 1 replaces the list and later pages
 * append to it. mHasMore and mCurrentPage decide whether load-more is offered and which page it
 * asks for. setupListView redraws the list and closes the refresh indicators. Tapping an item
 * opens HomeworkTypeActivity for that paper in the teacher role.
 */
package com.pribelio.ebag.teacher.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.learn.HomeworkTypeActivity;
import com.pribelio.ebag.teacher.adapter.DecorateHomeworkAdapter;
import com.pribelio.ebag.teacher.bean.DecorateHomewor;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.widget.LoadingView;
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
 * 已布置作业列表
 */
public class DecorateHomeworkFragment extends Fragment implements XListView.IXListViewListener {
    private XListView mListView;
    private ViewGroup mLoadFailLayout;
    private LoadingView mLoadingView;
    private LinearLayout mLayoutLoading;
    private TextView mEmptyView;
    private DecorateHomeworkAdapter mAdapter;
    private String TAG = getClass().getSimpleName();
    private String mType;
    /**
     * True when the last page returned a full page of 10 or more items; setupListView uses it to
     * enable or disable pull-to-load-more.
     */
    private boolean mHasMore = false;
    /**
     * Last page parsed with code 200; onLoadMore requests the page after it.
     */
    private int mCurrentPage = 1;
    /**
     * The adapter was built with this same list object, so parse changes it in place.
     */
    private List<DecorateHomewor> mList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_decorate_homework,container,false);
        mLoadFailLayout = (ViewGroup) view.findViewById(R.id.layout_load_fail);
        mLoadingView = (LoadingView) view.findViewById(R.id.img_loading);
        mLayoutLoading = (LinearLayout) view.findViewById(R.id.layout_loading);
        mEmptyView = (TextView) view.findViewById(R.id.tv_empty);
        mListView = (XListView) view.findViewById(R.id.listview);

        Bundle args = getArguments();
        // Requires an arguments Bundle; "grade" is read from it again on every request.
        mType = args.getString("type");

        mAdapter = new DecorateHomeworkAdapter(getActivity(), mList);
        mListView.setAdapter(mAdapter);
        // This fragment receives the list's pull-down and pull-up callbacks through onRefresh and
        // onLoadMore.
        mListView.setXListViewListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id) {
                // Position 0 maps to no item, so the row index is position minus one. For example,
                // a tap at position 3 opens mList.get(2), and positions outside mList are ignored.
                if ((mList != null) && (position > 0) && (position - 1 < mList.size())) {
                    DecorateHomewor homework = mList.get(position - 1);
                    Intent intent = new Intent(getActivity() , HomeworkTypeActivity.class);
                    intent.putExtra("examPaperId" , homework.getExamPaperId());
                    intent.putExtra("studentPaperId" , homework.getStudentId());
                    intent.putExtra("subjectType" , homework.getSubjectType());
                    intent.putExtra("key_role" , "teacher");
                    startActivity(intent);
                }
            }
        });

        // The loading overlay hides the list until the page-1 reply either shows it or shows the
        // failure layout.
        showLoading();

        loadData(1);
        return view;
    }

    private void loadData(final int page) {
        try {
            RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject requestObject = new JSONObject();

            requestObject.put("millis", System.currentTimeMillis());
            requestObject.put("token", StorageUtil.getInstance().getJsonToken(getActivity()));

            JSONObject body = new JSONObject();
            // This page size of 10 is also the threshold parse uses to decide whether more pages
            // exist.
            body.put("pageSize", "10");
            body.put("subjectType", mType);
            body.put("grade", getArguments().getString("grade"));
            body.put("page", String.valueOf(page));
            requestObject.put("body", body.toString());

            Log.d(TAG, "request -> " + body.toString());

            JsonRequest<JSONObject> objectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://www.portal.example/ebag-portal//services/exam/getPublishedHomeworkList", requestObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            parse(response , page);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("TAG", error.getMessage(), error);
                    // Both indicators are stopped, because the error handler cannot tell whether a
                    // refresh or a load-more started the request.
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    if (page == 1) {
                        showLoadFailLayout();
                    } else {
                        ToastUtils.showShort(getActivity(), error.getMessage());
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Accept", "application/json");
                    params.put("Content-Type", "application/json; charset=UTF-8");
                    return params;
                }
            };
            mQueue.add(objectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            if (page == 1) {
                showLoadFailLayout();
            } else {
                ToastUtils.showShort(getActivity(), "加载失败");
            }
        }
    }

    private void parse(JSONObject response , final int page) {
        // The whole reply is logged at error level.
        Log.e(TAG, response.toString());
        try {
            JSONObject jo = new JSONObject(response.toString());
            String code = jo.optString("code");
            String message = jo.optString("message");
            // The code is compared as a string; on success, page 1 first switches the screen from
            // the loading overlay to the list.
            if (code.equals("200")) {
                if (page == 1) {
                    showListView();
                }
                String body = jo.optString("body");
                Gson gson = new Gson();
                Type type = new TypeToken<List<DecorateHomewor>>() {}.getType();
                List<DecorateHomewor> homeworkList = gson.fromJson(body, type);

                // The page counter advances even if this page was empty.
                mCurrentPage = page;
                if (page == 1) {
                    mList.clear();
                }
                if (homeworkList != null && homeworkList.size() > 0) {
                    mList.addAll(homeworkList);
                }
                // The empty text depends on the total list, not on this page, so an empty later
                // page keeps the existing items visible.
                if (mList.size() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                }

                // With pageSize 10, a page of 10 items keeps load-more on, while a page of 7 (or a
                // null body) turns it off.
                if (homeworkList != null && homeworkList.size() >= 10) {
                    mHasMore = true;
                } else {
                    mHasMore = false;
                }
                setupListView();
            } else {
                // Without this, the indicators would stay spinning on a non-200 reply, because
                // setupListView runs only on success.
                mListView.stopRefresh();
                mListView.stopLoadMore();
                if (page == 1) {
                    showLoadFailLayout();
                } else {
                    // Later pages show the server's message text in a toast.
                    ToastUtils.showShort(getActivity(), message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (page == 1) {
                showLoadFailLayout();
            } else {
                ToastUtils.showShort(getActivity(), "加载失败");
            }
        }
    }

    private void showLoading() {
        mListView.setVisibility(View.GONE);
        mLoadFailLayout.setVisibility(View.GONE);
        mLayoutLoading.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    private void showLoadFailLayout() {
        mLayoutLoading.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mLoadFailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Redraws the list, sets load-more from mHasMore, stamps the current time as the refresh time,
     * and closes both indicators.
     */
    @SuppressLint("SimpleDateFormat") protected void setupListView() {
        mAdapter.notifyDataSetChanged();
        if (mHasMore) {
            mListView.setPullLoadEnable(true);
        } else {
            mListView.setPullLoadEnable(false);
        }
        mListView.setVisibility(View.VISIBLE);
        mListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    /**
     * Leaves the empty text alone, because parse sets its visibility right after calling this.
     */
    private void showListView() {
        mLoadFailLayout.setVisibility(View.GONE);
        mLayoutLoading.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last one that parsed; a page that fails keeps mCurrentPage
        // unchanged, so the next pull retries it.
        loadData(mCurrentPage + 1);
    }
}
