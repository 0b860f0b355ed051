/*
 * Shows a teacher's student homework submissions for one subject and grade, grouped by class, in
 * an expandable list with pull-to-refresh. Creating the view reads the arguments, shares
 * mClassList with the adapter, installs the refresh listeners and requests page 1. loadData posts
 * a paged request, and parse receives the reply. parse appends the rows to mList, rebuilds the
 * class groups from all of mList and tells the adapter to redraw. refreshState and mPage carry
 * state between the refresh callbacks and the response handlers. Tapping a child row opens a
 * grading screen for that submission.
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
import com.pribelio.ebag.teacher.adapter.HomeworkAdapter;
import com.pribelio.ebag.teacher.bean.Clazz;
import com.pribelio.ebag.teacher.bean.CorrectHomework;
import com.pribelio.ebag.teacher.bean.ExamPaperVo;
import com.pribelio.ebag.teacher.bean.StudentExam;
import com.pribelio.ebag.teacher.custom.PullToRefreshView;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.widget.LoadingView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已批改作业
 */
public class CorrectedHomeworkFragment extends Fragment {
    private ExpandableListView mHomeworkListView;
    private ViewGroup mLoadFailLayout;
    private LoadingView mLoadingView;
    private LinearLayout mLayoutLoading;
    private TextView mEmptyView;
    private TextView mTvCorrectSum;

    /**
     * Last page that parsed with code 200; the footer listener asks for the page after it.
     */
    private int mPage;
    private String TAG = CorrectHomeworkFragment.class.getSimpleName();
    private PullToRefreshView pullRefresh;
    /**
     * 1 means a header or initial load and 2 means a footer load; the response and error handlers
     * use it to decide which refresh indicator to close.
     */
    private int refreshState = 1;
    /**
     * Raw submissions from every page loaded so far; only a page-1 response clears it.
     */
    private ArrayList<StudentExam> mList = new ArrayList<StudentExam>();
    /**
     * 0 selects the corrected list: it sends a score filter, opens CorrectedHomeworkActivity and
     * labels the count as corrected. Any other value is treated as pending.
     */
    private int mHomeworkType = 1;
    private HomeworkAdapter mClassStudentAdapter;
    /**
     * The same list object the adapter was built with, so parse changes it in place and then calls
     * notifyDataSetChanged instead of replacing it.
     */
    private ArrayList<Clazz> mClassList = new ArrayList<Clazz>();
    private String mType;
    private String mGrade;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_corrected_homework, container, false);

        mHomeworkListView = (ExpandableListView) view.findViewById(R.id.homework_list);
        mLoadFailLayout = (ViewGroup) view.findViewById(R.id.layout_load_fail);
        mLoadingView = (LoadingView) view.findViewById(R.id.img_loading);
        mLayoutLoading = (LinearLayout) view.findViewById(R.id.layout_loading);
        mEmptyView = (TextView) view.findViewById(R.id.tv_empty);
        pullRefresh = (PullToRefreshView) view.findViewById(R.id.pullRefresh);
        mTvCorrectSum = (TextView) view.findViewById(R.id.tv_correct_sum);
        // The footer starts hidden, and it is hidden again after each footer load completes.
        pullRefresh.mFooterView.setVisibility(View.GONE);

        // The fragment must be created with an arguments Bundle; otherwise getArguments returns
        // null and the getString calls throw.
        Bundle args = getArguments();
        mType = args.getString("type");
        mGrade = args.getString("grade");
        mHomeworkType = args.getInt("homework_type",1);

        mClassStudentAdapter = new HomeworkAdapter(getActivity() , mClassList ,mHomeworkType);
        mHomeworkListView.setAdapter(mClassStudentAdapter);

        // Listeners are set first, then the loading overlay is shown, and only then is page 1
        // requested, so a fast reply lands on a screen already in the loading state.
        init();
        showLoading();
        initData();
        return view;
    }

    private void init() {
        pullRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A pull on the header starts over from page 1 and hides the list behind the
                // loading overlay until parse or the error handler replaces it.
                mPage = 1;
                refreshState = 1;
                showLoading();
                loadData(mPage);
            }
        });

        pullRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Only refreshState changes here; mPage moves forward only after the reply parses,
                // so a failed footer load asks for the same page next time.
                refreshState = 2;
                loadData(mPage + 1);
            }
        });
    }

    private void initData() {
        // onResume also requests page 1, so the first display sends the request from both places.
        loadData(1);
        mHomeworkListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent();
                if (mHomeworkType == 0) {
                    intent.setClass(getActivity(), CorrectedHomeworkActivity.class);
                } else {
                    intent.setClass(getActivity(), CorrectHomeworkActivity.class);
                }
                StudentExam student = (StudentExam) mClassStudentAdapter.getChild(groupPosition, childPosition);
                intent.putExtra("student" , student);
                intent.putExtra("homework_type",mHomeworkType);
                intent.putExtra("type" , mType);
                startActivity(intent);
                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page 1 is reloaded each time the fragment resumes, for example after returning from a
        // grading screen; because page 1 clears mList, any later pages already loaded are dropped.
        loadData(1);
    }

    private void loadData(final int page) {
        try {
            RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject requestObject = new JSONObject();

            // The request wraps a timestamp, the stored token and the query, and the query is sent
            // as a JSON string rather than a nested object.
            requestObject.put("millis", System.currentTimeMillis());
            requestObject.put("token", StorageUtil.getInstance().getJsonToken(getActivity()));

            JSONObject body = new JSONObject();
            body.put("type", "2");
            body.put("grade", mGrade);
            body.put("subjectType", mType);
            // The score filter is added only for homework type 0; pending lists send no score.
            if (mHomeworkType == 0) {
                body.put("score", "20");
            }
            // Up to 100 rows per page; page numbers are sent as strings.
            body.put("pageSize", "100");
            body.put("page", String.valueOf(page));
            requestObject.put("body", body.toString());

            Log.d(TAG, mType + " request -> " + body.toString());

            JsonRequest<JSONObject> objectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://www.portal.example/ebag-portal//services/exam/searchStudentExamList", requestObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            parse(response , page);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // refreshState is read when the error arrives, not when the request was sent,
                    // so a later pull can change which indicator gets closed.
                    if (refreshState == 1) {
                        pullRefresh.onHeaderRefreshComplete();
                    } else if (refreshState == 2) {
                        pullRefresh.onFooterRefreshComplete() ;
                        pullRefresh.mFooterView.setVisibility(View.GONE);
                    }
                    // A failure on page 1 replaces the screen with the failure layout; a failure
                    // on a later page keeps the list visible and shows a toast.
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
                    HashMap<String, String> params = new HashMap<String, String>();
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

    private void parse(final JSONObject response , final int page) {
        String responseString = response.toString();
        Log.d(TAG, mType + " response -> " + responseString);
        // The indicator is closed before the reply is checked, so it closes on error codes and
        // parse exceptions as well.
        if (refreshState == 1) {
            pullRefresh.onHeaderRefreshComplete();
        } else if (refreshState == 2) {
            pullRefresh.onFooterRefreshComplete() ;
            pullRefresh.mFooterView.setVisibility(View.GONE);
        }
        try {
            JSONObject jo = new JSONObject(responseString);
            final String code = jo.optString("code");

            // The server's code is compared as the string "200"; any other value, including a
            // missing code, goes to the failure branch.
            if (code.equals("200")) {
                if (page == 1) {
                    showListView();
                }
                String body = jo.optString("body");
                Gson gson = new Gson();
                Type type = new TypeToken<CorrectHomework>() {}.getType();
                CorrectHomework correctHomework = gson.fromJson(body, type);
                // mPage records this page even when it returned no rows.
                mPage = page;

                // Page 1 replaces all data, and later pages append to mList.
                if (page == 1) {
                    mList.clear();
                    mClassList.clear();
                }
                if (correctHomework != null && (correctHomework.getStudentExamList() != null) && (correctHomework.getStudentExamList().size() > 0)) {
                    mList.addAll(correctHomework.getStudentExamList());
                    // The groups are rebuilt from the whole of mList, so classes that span pages
                    // merge. For example, page 1 with classIds 5,5 and page 2 with 5,7 give two
                    // groups: "5" with three rows and "7" with one.
                    mClassList.clear();

                    // Rows are grouped by class id as a string key. classnameMap keeps the last
                    // class name seen for each id.
                    Map<String, List<StudentExam>> examsByClassId = new HashMap<String, List<StudentExam>>();
                    final Map<String, String> classnameMap = new HashMap<String, String>();

                    for (StudentExam studentExamPaper: mList) {
                        String classId = studentExamPaper.getClassId().toString();
                        classnameMap.put(classId, studentExamPaper.getClassName());

                        if (examsByClassId.containsKey(classId)) {
                            List<StudentExam> classExams = examsByClassId.get(classId);
                            classExams.add(studentExamPaper);
                            examsByClassId.put(classId, classExams);
                        } else {
                            List<StudentExam> classExams = new ArrayList<StudentExam>();
                            classExams.add(studentExamPaper);
                            examsByClassId.put(classId, classExams);
                        }
                    }
                    // 将Map转为json格式的数据
                    String jsonStr = gson.toJson(examsByClassId);
                    System.out.println("jsonStr: " + jsonStr);
                    String classStr = gson.toJson(classnameMap);
                    System.out.println("classStr: " + classStr);

                    // classnameMap and examsByClassId receive the same keys in the same loop.
                    // Group order follows HashMap key order, which is not sorted by class.
                    Set<String> keySet = classnameMap.keySet();
                    // 将Json格式的字符串转为JSONObject对象
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // 定义key列表
                    List<String> keys = new ArrayList<String>();
                    // 将map中所有的key添加到该列表中
                    keys.addAll(keySet);
                    // 按班级遍历key，每个班级生成一个分组
                    for (int i = 0; i < keys.size(); i++) {
                        String key = keys.get(i);
                        // 通过指定的key返回相应的JSONArray
                        JSONArray jsonArr = jsonObj.optJSONArray(key);
                        Clazz clazz = new Clazz();
                        ArrayList<StudentExam> stuList = new ArrayList<StudentExam>();
                        // Each row is rebuilt as a new StudentExam from the Gson output, reading
                        // fields by name. A field missing from that output becomes 0 or an empty
                        // string through optInt and optString.
                        for (int j = 0; j < jsonArr.length(); j++) {
                            JSONObject object = jsonArr.optJSONObject(j);
                            StudentExam studentExam = new StudentExam();
                            studentExam.setId(object.optInt("id"));
                            studentExam.setStudentId(object.optInt("studentId"));
                            studentExam.setExamPaperId(object.optInt("examPaperId"));
                            studentExam.setStudentName(object.optString("studentName"));
                            studentExam.setCreateDate(object.optString("createDate"));
                            studentExam.setEndTime(object.optString("endTime"));
                            studentExam.setHeadUrl(object.optString("headUrl"));

                            int classId = object.optInt("classId");
                            String className = object.optString("className");
                            // Each row must carry an examPaperVo object; optJSONObject returns
                            // null when it is absent, and the setters below would then throw.
                            JSONObject jsonExamPaperVo= object.optJSONObject("examPaperVo");
                            ExamPaperVo examPaperVo = new ExamPaperVo();
                            examPaperVo.setDisabled(jsonExamPaperVo.optString("disabled"));
                            examPaperVo.setGrade(jsonExamPaperVo.optString("grade"));
                            examPaperVo.setType(jsonExamPaperVo.optString("type"));
                            examPaperVo.setIsFavorite(jsonExamPaperVo.optString("isFavorite"));
                            examPaperVo.setTitle(jsonExamPaperVo.optString("title"));
                            examPaperVo.setSubjectType(jsonExamPaperVo.optString("subjectType"));
                            examPaperVo.setRemoved(jsonExamPaperVo.optString("removed"));
                            examPaperVo.setScore(jsonExamPaperVo.optInt("score"));
                            examPaperVo.setTplId(jsonExamPaperVo.optInt("tplId"));
                            examPaperVo.setId(jsonExamPaperVo.optInt("id"));

                            studentExam.setExamPaperVo(examPaperVo);
                            studentExam.setClassId(classId);
                            studentExam.setClassName(className);
                            // The group's id and name are set again for every child; all children
                            // of a group share the class id, so the values only change if names
                            // differ.
                            clazz.setId(classId);
                            clazz.setClassName(className);
                            stuList.add(studentExam);
                        }
                        clazz.setStuList(stuList);
                        mClassList.add(clazz);
                    }
                    setupListView();
                } else if (page == 1) {
                    setupListView();
                    mEmptyView.setVisibility(View.VISIBLE);
                }

                // The count is the total rows loaded so far, not the rows on this page: for
                // example, 100 rows from page 1 plus 30 from page 2 shows 130.
                mTvCorrectSum.setVisibility(View.VISIBLE);
                if (mHomeworkType == 0) {
                    mTvCorrectSum.setText("已批改作业" + mList.size() + "份");
                } else {
                    mTvCorrectSum.setText("待批改作业" + mList.size() + "份");
                }
            } else {
                // A non-200 code uses the same page-1-versus-later rule as the network error path.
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
     * Hides the list, failure layout and empty text together, so only the spinner is visible.
     */
    private void showLoading() {
        mHomeworkListView.setVisibility(View.GONE);
        mLoadFailLayout.setVisibility(View.GONE);
        mLayoutLoading.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    private void showLoadFailLayout() {
        mLayoutLoading.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mHomeworkListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mLoadFailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only redraws, because the data lives in mClassList, which the adapter already holds.
     */
    protected void setupListView() {
        mClassStudentAdapter.notifyDataSetChanged();
    }

    /**
     * Restores the list and hides every other state view; the empty text is turned back on by
     * parse when it applies.
     */
    private void showListView() {
        mLoadFailLayout.setVisibility(View.GONE);
        mLayoutLoading.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mHomeworkListView.setVisibility(View.VISIBLE);
    }
}
