/*
 * Shows a paged list of student exam papers for the subject and grade passed in the fragment
 * arguments. onResume, pull-to-refresh and the onActivityResult reload all fetch page 1, and
 * load-more fetches the page after mCurrentPage. Each fetch posts a JSON envelope through the
 * application's shared Volley queue. parse then merges the returned page into mList, which was
 * handed to the adapter, and calls setupListView to notify it. The show* methods switch between
 * the loading, failure and list states. A failure on page 1 replaces the list with the failure
 * layout, while a failure on a later page only shows a toast and keeps the items already loaded.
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
import com.pribelio.ebag.teacher.adapter.ExaminationPaperManagementAdapter;
import com.pribelio.ebag.teacher.bean.CourseType;
import com.pribelio.ebag.teacher.bean.StudentExamPaperInfo;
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
 * 试卷管理界面(根据科目)
 */
public class ExaminationPaperManagementFragment extends Fragment implements XListView.IXListViewListener {
    private String TAG = ExaminationPaperManagementFragment.class.getSimpleName();
    /**
     * 列表view
     */
    private XListView mListView;
    private LoadingView mLoadingView;
    /**
     * loading
     */
    private LinearLayout mLayoutLoading;
    /**
     * 适配器
     */
    private ExaminationPaperManagementAdapter mAdapter;
    /**
     * 是否有下一页
     */
    private boolean mHasMore = false;
    /**
     * 数据集合
     */
    private List<StudentExamPaperInfo> mList = new ArrayList<StudentExamPaperInfo>();
    /**
     * 科目
     */
    private String mType;
    /**
     * 当前page(用于加载)
     */
    private int mCurrentPage = 1;
    /**
     * Only results for this request code are handled in onActivityResult, and only result code 260
     * triggers a reload.
     */
    protected static final int REQUEST_CODE_1 = 16;
    private TextView mEmptyView;
    /**
     * 科目集合
     */
    private ArrayList<CourseType> mCourseTypeList;
    /**
     * Taken from the "grade" argument and sent as "grade" in every request.
     */
    private String mGrade;
    /**
     * Made visible by showLoadFailLayout when page 1 cannot be loaded; hidden by showLoading and
     * showListView.
     */
    private ViewGroup mLoadFailLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_examination_paper_management, container, false);

        // getArguments() must be non-null and hold "type", "grade" and "list", or the reads below
        // throw or store null.
        Bundle bundle = getArguments();
        mType = bundle.getString("type");
        mGrade = bundle.getString("grade");
        mCourseTypeList = (ArrayList<CourseType>) bundle.getSerializable("list");
        /**
         * View
         */
        mListView = (XListView) view.findViewById(R.id.listview);
        mLoadFailLayout = (ViewGroup) view.findViewById(R.id.layout_load_fail);
        mLoadingView = (LoadingView) view.findViewById(R.id.img_loading);
        mLayoutLoading = (LinearLayout) view.findViewById(R.id.layout_loading);
        mEmptyView = (TextView) view.findViewById(R.id.tv_empty);
        /**
         * init
         */
        mAdapter = new ExaminationPaperManagementAdapter(getActivity(), mList, mCourseTypeList);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(this);
        // Only the loading state is set here; the first fetch happens in onResume.
        showLoading();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume refetches page 1, and parse then clears mList, so returning to the fragment
        // drops any loaded pages beyond the first.
        loadData(1);
    }

    /**
     * The envelope carries the current time in millis, the stored token and "body", which is the
     * inner request object serialized to a string rather than nested. The inner "pageSize" of "10"
     * must match the 10-item threshold in parse that decides whether more pages exist.
     */
    private void loadData(final int page) {
        try {
            RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();

            JSONObject json = new JSONObject();
            json.put("millis", System.currentTimeMillis());
            json.put("token", StorageUtil.getInstance().getJsonToken(getActivity()));

            JSONObject object = new JSONObject();
            object.put("subjectType", mType);
            object.put("pageSize", "10");
            object.put("grade", mGrade);
            object.put("page", String.valueOf(page));
            json.put("body", object.toString());

            Log.d(TAG, mType + " request -> " + object.toString());
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://www.portal.example/ebag-portal//services/exam/getStudentExamPaperInfoList", json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The page is passed through so parse knows whether to replace or
                            // append the data.
                            parse(response, page);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("TAG", error.getMessage(), error);
                    // Both gestures are stopped because the listener does not record which one
                    // started this load.
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    // With no data yet, page 1 shows the failure layout; later pages keep the
                    // visible list and report the error as a toast.
                    if (page == 1) {
                        showLoadFailLayout();
                    } else {
                        ToastUtils.showShort(getActivity(), error.getMessage());
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("Accept", "application/json");
                    map.put("Content-Type", "application/json; charset=UTF-8");
                    return map;
                }
            };

            requestQueue.add(jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException here comes from building the request, so no request was queued.
            if (page == 1) {
                showLoadFailLayout();
            } else {
                ToastUtils.showShort(getActivity(), "加载失败");
            }
        }
    }

    /**
     * 解析获取到的json数据
     *
     * @param response
     */
    private void parse(JSONObject response, int page) {
        // The response is copied into a new JSONObject before reading "code", "message" and
        // "body".
        Log.e(TAG, response.toString());
        try {
            JSONObject object = new JSONObject(response.toString());

            String code = object.optString("code");
            String message = object.optString("message");
            // "code" is compared as a string; any value other than "200", including a missing code
            // (optString gives ""), takes the failure path below.
            if (code.equals("200")) {
                if (page == 1) {
                    // Only the first page needs the list state restored; on later pages the list
                    // is already visible.
                    showListView();
                }
                String datas = object.optString("body");
                // JSON数据解析
                Gson gson = new Gson();
                Type type = new TypeToken<List<StudentExamPaperInfo>>() {
                }.getType();
                // "body" is a JSON array string of StudentExamPaperInfo, and list may come back
                // null, hence the null checks below.
                List<StudentExamPaperInfo> list = gson.fromJson(datas, type);
                /**
                 * 可见就是当前页(loadMore)
                 */
                mCurrentPage = page;
                if (page == 1) {
                    // Page 1 replaces the data, and later pages append to it.
                    mList.clear();
                }
                if (list != null && list.size() > 0) {
                    mList.addAll(list);
                }
                if (mList.size() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                }
                /**
                 * 每页10条数据
                 */
                if (list != null && list.size() >= 10) {
                    // A full page means the server may have more. For example, a 10-item page
                    // enables load-more, while a 7-item or empty page disables it.
                    mHasMore = true;
                } else {
                    mHasMore = false;
                }

                setupListView();
            } else {
                // Ends whichever refresh or load-more animation is running before the failure is
                // shown.
                mListView.stopRefresh();
                mListView.stopLoadMore();
                if (page == 1) {
                    showLoadFailLayout();
                } else {
                    ToastUtils.showShort(getActivity(), message);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            if (page == 1) {
                showLoadFailLayout();
            } else {
                ToastUtils.showShort(getActivity(), "加载失败");
            }
        }
    }

    /*********************************************************************
     * 根据状态显示指定的View
     *********************************************************************/
    private void showLoading() {
        // Hides the list, failure and empty views and shows only the loading indicator.
        mListView.setVisibility(View.GONE);
        mLoadFailLayout.setVisibility(View.GONE);
        mLayoutLoading.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    private void showLoadFailLayout() {
        // Leaves only the failure layout visible.
        mLayoutLoading.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mLoadFailLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Pushes mList changes to the adapter, sets load-more from mHasMore, makes the list visible
     * and ends both animations.
     */
    @SuppressLint("SimpleDateFormat")
    protected void setupListView() {
        // 设置适配器数据
        mAdapter.notifyDataSetChanged();
        if (mHasMore) {
            mListView.setPullLoadEnable(true);
        } else {
            mListView.setPullLoadEnable(false);
        }
        mListView.setVisibility(View.VISIBLE);

        // The refresh label shows the local time of this successful load.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date());
        mListView.setRefreshTime(time);
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    /**
     * 显示ListView
     */
    private void showListView() {
        // mEmptyView is not touched here because parse sets it after the data is merged.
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
        // For example, after page 2 has loaded, load-more requests page 3.
        loadData(mCurrentPage + 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_1) {
            switch (resultCode) {
                // A resultCode of 260 shows the loading state again and refetches page 1; any
                // other result is ignored.
                case 260:
                    /**
                     * 刷新数据源
                     */
                    showLoading();
                    loadData(1);
                    break;
                default:
                    break;
            }
        }
    }
}
