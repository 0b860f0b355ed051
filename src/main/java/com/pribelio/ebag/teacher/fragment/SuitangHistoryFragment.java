/*
 * Fetches a paged list of exam papers for one subject and grade with a Volley POST, groups them by
 * class into an expandable list, and opens a correction screen when a child row is tapped.
 * onCreateView reads the arguments, wires pull-to-refresh, shows the loading state, queues page 1
 * and binds the adapter to mClassList. Later, parse fills mClassList and mClassById in place and
 * notifies the adapter. refreshState records whether the pending request came from a header or
 * footer pull, so the matching indicator is closed. Page 1 rebuilds the groups and uses
 * full-screen failure and empty states, while later pages append and report failures with toasts.
 */
package com.pribelio.ebag.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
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
import com.pribelio.ebag.teacher.activity.CorrectHomeworkActivity;
import com.pribelio.ebag.teacher.activity.CorrectedHomeworkActivity;
import com.pribelio.ebag.teacher.adapter.learn.SuitangHistoryAdapter;
import com.pribelio.ebag.teacher.bean.Clazz;
import com.pribelio.ebag.teacher.bean.CourseType;
import com.pribelio.ebag.teacher.bean.ExamPaperVo;
import com.pribelio.ebag.teacher.bean.StudentExam;
import com.pribelio.ebag.teacher.custom.PullToRefreshView;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.widget.LoadingView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SuitangHistoryFragment extends Fragment {
    private String TAG = CorrectHomeworkFragment.class.getSimpleName();
    private ExpandableListView mHomeworkListView;
    private SuitangHistoryAdapter mSuitangHistoryAdapter;
    private ViewGroup mLoadFailLayout;
    private LinearLayout mLayoutLoading;
    private LoadingView mLoadingView;
    private TextView mEmptyView, mTvCorrectSum;
    private PullToRefreshView pullRefresh;
    /**
     * 1 marks a header pull or initial load and 2 marks a footer pull; both the error listener and
     * parse read it to close the matching refresh indicator.
     */
    private int refreshState = 1;
    private String mType;
    /**
     * Last page that parsed with code 200; a footer pull requests mPage + 1, so a failed footer
     * load leaves it unchanged and the next pull retries the same page.
     */
    private int mPage;
    private CourseType mCourseType;
    private String mGrade;
    /**
     * 0 routes taps to CorrectedHomeworkActivity; any other value, including this default of 1,
     * routes to CorrectHomeworkActivity.
     */
    private int mHomeworkType = 1;
    /**
     * This same list instance is handed to the adapter, so parse mutates it in place and only
     * needs notifyDataSetChanged.
     */
    private ArrayList<Clazz> mClassList = new ArrayList<>();
    /**
     * Indexes the Clazz objects already in mClassList by class id string, so exams from a later
     * page join an existing group instead of creating a duplicate.
     */
    private Map<String, Clazz> mClassById = new HashMap<>();

    @Override
    public View onCreateView
            (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.fragment_suitang_history, container, false);
        mHomeworkListView = (ExpandableListView) mRoot.findViewById(R.id.homework_list);
        mLoadFailLayout = (ViewGroup) mRoot.findViewById(R.id.layout_load_fail);
        mLoadingView = (LoadingView) mRoot.findViewById(R.id.img_loading);
        mLayoutLoading = (LinearLayout) mRoot.findViewById(R.id.layout_loading);
        mEmptyView = (TextView) mRoot.findViewById(R.id.tv_empty);
        pullRefresh = (PullToRefreshView) mRoot.findViewById(R.id.pullRefresh);
        mTvCorrectSum = (TextView) mRoot.findViewById(R.id.tv_correct_sum);
        // The footer starts hidden, and both the error path and parse hide it again after a footer
        // load completes.
        pullRefresh.mFooterView.setVisibility(View.GONE);
        // The fragment must be created with arguments, because the bundle is dereferenced without
        // a null check.
        Bundle bundle = getArguments();
        mType = bundle.getString("type");
        mGrade = bundle.getString("grade");
        mHomeworkType = bundle.getInt("homework_type", 1);
        init();
        showLoading();
        initData();
        // The request queued by initData completes asynchronously, so the adapter exists by the
        // time parse calls setupListView.
        mSuitangHistoryAdapter = new SuitangHistoryAdapter(getActivity(), mClassList,mHomeworkType);
        mHomeworkListView.setAdapter(mSuitangHistoryAdapter);
        return mRoot;
    }

    private void init() {
        pullRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A header pull restarts from page 1, which makes parse clear the existing groups
                // before rebuilding them.
                mPage = 1;
                refreshState = 1;
                showLoading();
                loadData(mPage);
            }
        });

        pullRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                refreshState = 2;
                loadData(mPage + 1);
            }
        });
    }

    private void initData() {
        loadData(1);
        mHomeworkListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick
                    (ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent();
                // The group and child positions come straight from the adapter, and the child is
                // cast to StudentExam, so the adapter's children must be of that type.
                if(mHomeworkType==0){
                    intent.setClass(getActivity(), CorrectedHomeworkActivity.class);
                }else {
                    intent.setClass(getActivity(), CorrectHomeworkActivity.class);
                }
                StudentExam studentExam= (StudentExam) mSuitangHistoryAdapter.getChild(groupPosition,childPosition);
                intent.putExtra("student", studentExam);
                intent.putExtra("homework_type",mHomeworkType);
                intent.putExtra("type",mType);
                startActivity(intent);
                return false;
            }
        });
    }

    private void loadData(final int page) {
        try {
            RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject root = new JSONObject();
            // The server expects an envelope holding millis and token, with body carried as a JSON
            // string rather than a nested object; pageSize and page are also sent as strings.
            root.put("millis", System.currentTimeMillis());
            root.put("token", StorageUtil.getInstance().getJsonToken(getActivity()));
            JSONObject body = new JSONObject();
            body.put("subjectType", mType);
            body.put("grade", mGrade);
            body.put("pageSize", "60");
            body.put("page",String.valueOf(page));
            root.put("body", body.toString());
            Log.e("zdw", mType + " request -> " + body.toString());
            JsonRequest<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://www.school-portal.example/ebag-portal/services/exam/getClassHomeworkList", root,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject result) {
                            parse(result, page);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Closes whichever refresh indicator started this request, so a failed pull
                    // does not leave its spinner running.
                    if(refreshState==1){
                        pullRefresh.onHeaderRefreshComplete();
                    }else if(refreshState==2){
                        pullRefresh.onFooterRefreshComplete();
                        pullRefresh.mFooterView.setVisibility(View.GONE);
                    }
                    // A failure on page 1 replaces the list with the retry layout, while a failure
                    // on a later page keeps the loaded groups and only shows a toast.
                    if (page == 1) {
                        showLoadFailLayout();
                    } else {
                        ToastUtils.showShort(getActivity(), error.getMessage());
                    }
                    Log.e("TAG", error.getMessage(), error);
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
            mQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            if (page == 1) {
                showLoadFailLayout();
            } else {
                ToastUtils.showShort(getActivity(), "加载失败");
            }
        }
    }

    /**
     * Closes the refresh indicator first, whatever the outcome, before checking the response code.
     */
    private void parse(JSONObject result, int page) {
        String str = result.toString();
        Log.e("zdw", mType + " response -> " + str);
        if(refreshState==1){
            pullRefresh.onHeaderRefreshComplete();
        }else if(refreshState==2){
            pullRefresh.onFooterRefreshComplete();
            pullRefresh.mFooterView.setVisibility(View.GONE);
        }
        try {
            JSONObject objRoot = new JSONObject(str);
            String code = objRoot.optString("code");
            // The code is compared as a string, so any value other than "200", including a missing
            // code (which gives an empty string), counts as a failure.
            if (code.equals("200")) {
                Log.e("zdw", "20=================");
                if (page == 1) {
                    showListView();
                }
                // The body field is itself a JSON array in string form, which Gson decodes into
                // ExamPaperVo objects.
                String body = objRoot.optString("body");
                Gson gson=new Gson();
                Type listType= new TypeToken<List<ExamPaperVo>>(){}.getType();
                List<ExamPaperVo> examList = gson.fromJson(body, listType);
                mPage = page;
                // Only page 1 discards previous groups; later pages merge into both structures.
                if (page == 1) {
                    mClassList.clear();
                    mClassById.clear();
                }
              if (null != examList && examList.size() > 0) {
                  // LinkedHashMap keeps class ids in first-seen order. For example, exams with
                  // class ids 5, 3, 5 give groups 5:[first, third] and 3:[second], in that order.
                  // For className, the last name seen for an id wins.
                  Map<String,List<ExamPaperVo>> examsByClassId=new LinkedHashMap<>();//同一班级列表
                  Map<String,String> className = new HashMap<>();//班级ID-班级名称映射
                  for (ExamPaperVo temp : examList){
                      String id=temp.getClassId().toString();
                      className.put(id, temp.getClassName());
                      if(examsByClassId.containsKey(id)){
                          List<ExamPaperVo> list = examsByClassId.get(id);
                          list.add(temp);
                          examsByClassId.put(id, list);
                      }else {
                          List<ExamPaperVo> list=new ArrayList<>();
                          list.add(temp);
                          examsByClassId.put(id, list);
                      }
                  }
                  // Merges each class group into the displayed list. For example, if page 1
                  // produced class 5 with two exams and page 2 returns class 5 with one exam and
                  // class 7 with one, class 5 grows to three exams and class 7 is appended as a
                  // new group at the end.
                  for (Map.Entry<String, List<ExamPaperVo>> entry : examsByClassId.entrySet()) {
                      String id=entry.getKey();
                      List<ExamPaperVo> list = entry.getValue();
                      Clazz tmpClazz = mClassById.get(id);
                      if (tmpClazz != null) {
                          tmpClazz.getExamList().addAll(list);
                          continue;
                      }
                      tmpClazz=new Clazz();
                      // The id must be a decimal integer string, because Integer.valueOf parses
                      // the key built from getClassId().
                      tmpClazz.setId(Integer.valueOf(id));
                      tmpClazz.setClassName(className.get(id));
                      // The grouped list becomes the Clazz's own exam list, so a later page's
                      // addAll extends the same list the adapter renders.
                      tmpClazz.setExamList(list);
                      mClassList.add(tmpClazz);
                      mClassById.put(id, tmpClazz);
                  }
                  setupListView();
              } else if (page == 1) {
                  setupListView();
                  mEmptyView.setVisibility(View.VISIBLE);
              }
            } else {
                // A non-200 code follows the same page-1 versus later-page split as a network
                // error.
                if (page == 1) {
                    showLoadFailLayout();
                } else {
                    ToastUtils.showShort(getActivity(), "加载失败");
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

    /**
     * Hides the list, failure and empty views so that only the loading spinner is visible during a
     * full reload.
     */
    private void showLoading() {
        mHomeworkListView.setVisibility(View.GONE);
        mLoadFailLayout.setVisibility(View.GONE);
        mLayoutLoading.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * Tapping the failure layout reloads page 1 through the same loadData path as the initial
     * load.
     */
    private void showLoadFailLayout() {
        mLayoutLoading.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mHomeworkListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mLoadFailLayout.setVisibility(View.VISIBLE);
        mLoadFailLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadData(1);
                mSuitangHistoryAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Groups are already mutated in mClassList by parse, so refreshing the list only requires
     * notifying the adapter.
     */
    protected void setupListView() {
        mSuitangHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * Leaves the empty view as it is, so parse decides separately whether to show it after a
     * page-1 response.
     */
    private void showListView() {
        mLoadFailLayout.setVisibility(View.GONE);
        mLayoutLoading.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mHomeworkListView.setVisibility(View.VISIBLE);
    }
}
