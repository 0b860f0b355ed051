/*
 * Shows a paged, pull-to-refresh list of student exam submissions for one grade and subject,
 * grouped by class in an expandable list. Pulling down reloads page 1, and pulling up requests the
 * page after mPage. Each successful response is appended to the flat mList. The whole of mList is
 * then regrouped into mClassList, and the adapter is notified. Tapping a student opens
 * NoCorrectionsHomeworkActivity with that row and the current subject and homework type.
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
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.NoCorrectionsHomeworkActivity;
import com.pribelio.ebag.teacher.adapter.HomeworkAdapter;
import com.pribelio.ebag.teacher.bean.Clazz;
import com.pribelio.ebag.teacher.bean.CorrectHomework;
import com.pribelio.ebag.teacher.bean.ExamPaperVo;
import com.pribelio.ebag.teacher.bean.StudentExam;
import com.pribelio.ebag.teacher.custom.PullToRefreshView;
import com.pribelio.ebag.teacher.util.StorageUtil;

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
 * 班级作业列表Fragment
 */
public class NoCorrectionsHomeworkFragment extends Fragment {
    private String TAG = NoCorrectionsHomeworkFragment.class.getSimpleName();

    private ExpandableListView mHomeworkListView;
    private PullToRefreshView pullRefresh;
    private TextView mTvCorrectSum;

    /**
     * Records which gesture started the pending request, 1 for pull-down and 2 for pull-up, so the
     * response or error handler can end the matching refresh animation; it keeps its last value
     * for the load started from onResume.
     */
    private int refreshState = 1;//默认为下拉刷新
    private String mType;//科目
    private String grade;
    /**
     * Flat list of every row loaded so far across pages; mClassList is always rebuilt from it, and
     * its size is the number shown in the count text.
     */
    private ArrayList<StudentExam> mList = new ArrayList<>();
    private HomeworkAdapter mClassStudentAdapter;
    /**
     * The last page that came back with code 200; it starts at 0 and a failed request never
     * changes it.
     */
    private int mPage;
    /**
     * Sent along to the adapter and the detail activity; 0 also adds a score field to the request
     * and switches the count label text.
     */
    private int mHomeworkType = 1;//作业 0已批改 1未批改
    /**
     * Grouped view of mList with one Clazz per class; parse changes this list in place instead of
     * reassigning it, then notifies mClassStudentAdapter.
     */
    private ArrayList<Clazz> mClassList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contextView = inflater.inflate(R.layout.fragment_corrected_homework, container, false);
        mHomeworkListView = (ExpandableListView) contextView.findViewById(R.id.homework_list);
        pullRefresh = (PullToRefreshView) contextView.findViewById(R.id.pullRefresh);
        mTvCorrectSum = (TextView) contextView.findViewById(R.id.tv_correct_sum);
        //去掉footerView
        pullRefresh.mFooterView.setVisibility(View.GONE);
        //接收科目
        Bundle bundle = getArguments();
        mType = bundle.getString("type");//科目
        grade = bundle.getString("grade");//年级
        // Falls back to 1 when the arguments carry no homework_type.
        mHomeworkType = bundle.getInt("homework_type", 1);
        // The refresh listeners are registered before initData sends the first request.
        init();
        initData();
        // The adapter is created after loadData(1) has already been queued; Volley delivers the
        // response to the main thread later, after this method has returned, so the adapter exists
        // by the time parse notifies it.
        mClassStudentAdapter = new HomeworkAdapter(getActivity(), mClassList, mHomeworkType);//列表适配器
        mHomeworkListView.setAdapter(mClassStudentAdapter);//设置适配器
        return contextView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Together with the call in initData, the first display sends two page-1 requests; each
        // page-1 response clears the lists before adding, so the second replaces rather than
        // doubles the data.
        loadData(1);
    }

    private void init() {
        //添加下拉监听
        pullRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Set at once for the pull-down; parse sets it again to the same value when the
                // response succeeds.
                mPage = 1;
                //刷新类型为下拉
                refreshState = 1;
                loadData(1);
            }
        }); //下拉刷新控件刷新回调


        //添加上拉
        pullRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                //刷新类型为上拉
                refreshState = 2;
                // Because mPage only advances on success, a failed pull-up asks for the same page
                // again next time; for example, with mPage 2 this requests page 3.
                loadData(mPage + 1);
            }
        });//上拉刷新控件刷新回调
    }

    private void initData() {
        loadData(1);
        //学生点击事件
        mHomeworkListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(getActivity(), NoCorrectionsHomeworkActivity.class);
                StudentExam studentExam = (StudentExam) mClassStudentAdapter.getChild(groupPosition, childPosition);
                intent.putExtra("student", studentExam);
                intent.putExtra("homework_type", mHomeworkType);
                intent.putExtra("type", mType);
                startActivity(intent);
                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });
    }

    private void loadData(final int page) {
        // A JSONException can only come from the put calls, and in that case no request is queued.
        try {
            RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            // The envelope carries millis, token and body, where body is the inner JSON turned
            // into a string rather than a nested object.
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(getActivity()));
            JSONObject json = new JSONObject();
            json.put("type", "1");
            json.put("grade", grade);
            json.put("subjectType", mType);
            // Only homework type 0 sends the score field; type 1 omits it.
            if (mHomeworkType == 0) {
                json.put("score", "20");
            }
            // Page size and page number are sent as strings, 10 rows per page.
            json.put("pageSize", "10");//每页显示数据数
            json.put("page", String.valueOf(page));
            jsonObject.put("body", json.toString());
            Log.d(TAG, mType + " request -> " + json.toString());
            // Volley runs both callbacks on the main thread, which is why they can touch views
            // directly.
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://portal.example/portal//services/exam/searchStudentExamList", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    parse(jsonObject,page);
                }
            }, new Response.ErrorListener() {
                // Stops whichever refresh animation refreshState names and leaves mList,
                // mClassList, mPage and the count text unchanged.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    //如果访问失败，结束刷新控件的状态
                    if (refreshState == 1) {
                        //下拉
                        pullRefresh.onHeaderRefreshComplete();
                    } else if (refreshState == 2) {
                        //上拉
                        pullRefresh.onFooterRefreshComplete();
                        //访问失败，不显示FooterView
                        pullRefresh.mFooterView.setVisibility(View.GONE);
                    }
                    Log.e("TAG", volleyError.getMessage(), volleyError);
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
            e.printStackTrace();
        }
    }

    /**
     * Called with each response; page is the page number that was asked for, so a later response
     * for another page still sets mPage to its own number.
     */
    private void parse(JSONObject jsonObject, final int page) {
        String response = jsonObject.toString();
        Log.d(TAG, mType + " response -> " + response);
        // The refresh animation ends before the code is checked, so a non-200 or unparsable
        // response still stops the spinner.
        if (refreshState == 1) {
            //下拉
            pullRefresh.onHeaderRefreshComplete();
        } else if (refreshState == 2) {
            //上拉
            pullRefresh.onFooterRefreshComplete();
            //不显示footerView
            pullRefresh.mFooterView.setVisibility(View.GONE);
        }
        try {
            jsonObject = new JSONObject(response);
            String code = jsonObject.optString("code");
            // For any other code, the lists, mPage and the count text stay as they were.
            if (code.equals("200")) {
                String body = jsonObject.optString("body");
                Gson gson = new Gson();
                Type type = new TypeToken<CorrectHomework>() {
                }.getType();
                CorrectHomework correctHomework = gson.fromJson(body, type);

                // mPage is set before the empty-list check, so an empty page 3 still moves mPage
                // to 3 and the next pull-up asks for page 4.
                mPage = page;
                // Page 1 starts over; later pages add to what is already held.
                if (page == 1) {
                    mList.clear();//清空数据
                    mClassList.clear();
                }
                // An absent or empty list adds nothing to mList and mClassList, though the adapter
                // and the count text below are still refreshed.
                if (correctHomework.getStudentExamList() != null && correctHomework.getStudentExamList().size() > 0) {
                    // After the new page is appended, all of mList is regrouped, not just the new
                    // rows.
                    mList.addAll(correctHomework.getStudentExamList());
                    Map<String, List<StudentExam>> map = new HashMap<>();
                    Map<String, String> classMap = new HashMap<>();
                    // Builds class id to rows and class id to name maps; for rows A and C in class
                    // 5 and B in class 7 it gives {"5":[A,C],"7":[B]}, and each group keeps the
                    // row order of mList.
                    for (StudentExam studentExamPaper : mList) {
                        String classId = studentExamPaper.getClassId().toString();
                        classMap.put(classId, studentExamPaper.getClassName());
                        if (map.containsKey(classId)) {
                            List<StudentExam> list = map.get(classId);
                            list.add(studentExamPaper);
                            map.put(classId, list);
                        } else {
                            List<StudentExam> list = new ArrayList<>();
                            list.add(studentExamPaper);
                            map.put(classId, list);
                        }
                    }
                    // The grouped map is written to JSON with Gson and read back as a JSONObject,
                    // and each row is rebuilt from that JSON below.
                    String jsonStr = gson.toJson(map);
                    System.out.println("jsonStr: " + jsonStr);

                    String classStr = gson.toJson(classMap);
                    System.out.println("classStr: " + classStr);

                    // Classes come out in HashMap key order, which need not match the order the
                    // rows arrived in.
                    Set<String> keySet = classMap.keySet();
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    List<String> keyList = new ArrayList<>();
                    keyList.addAll(keySet);
                    //班级列表由全部已加载的数据重新生成
                    mClassList.clear();
                    for (int i = 0; i < keyList.size(); i++) {
                        String key = keyList.get(i);
                        JSONArray jsonArray = jsonObj.optJSONArray(key);
                        Clazz clazz = new Clazz();

                        ArrayList<StudentExam> stuList = new ArrayList<>();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject1 = jsonArray.optJSONObject(j);

                            // Only the fields set here reach the rows held in mClassList; anything
                            // else on the original StudentExam is left at its default.
                            StudentExam studentExam = new StudentExam();
                            studentExam.setId(jsonObject1.optInt("id"));
                            studentExam.setStudentId(jsonObject1.optInt("studentId"));
                            studentExam.setExamPaperId(jsonObject1.optInt("examPaperId"));
                            studentExam.setStudentName(jsonObject1.optString("studentName"));
                            studentExam.setCreateDate(jsonObject1.optString("createDate"));
                            studentExam.setEndTime(jsonObject1.optString("endTime"));
                            studentExam.setHeadUrl(jsonObject1.optString("headUrl"));

                            // optInt gives 0 when classId is absent from the JSON.
                            int classId = jsonObject1.optInt("classId");
                            String className = jsonObject1.optString("className");

                            // The exam paper is rebuilt field by field as well, with string fields
                            // read by optString and numeric ones by optInt.
                            JSONObject examObject = jsonObject1.optJSONObject("examPaperVo");
                            ExamPaperVo examPaperVo = new ExamPaperVo();
                            examPaperVo.setDisabled(examObject.optString("disabled"));
                            examPaperVo.setGrade(examObject.optString("grade"));
                            examPaperVo.setType(examObject.optString("type"));
                            examPaperVo.setIsFavorite(examObject.optString("isFavorite"));
                            examPaperVo.setTitle(examObject.optString("title"));
                            examPaperVo.setSubjectType(examObject.optString("subjectType"));
                            examPaperVo.setRemoved(examObject.optString("removed"));
                            examPaperVo.setScore(examObject.optInt("score"));
                            examPaperVo.setTplId(examObject.optInt("tplId"));
                            examPaperVo.setId(examObject.optInt("id"));

                            studentExam.setExamPaperVo(examPaperVo);
                            studentExam.setClassId(classId);
                            studentExam.setClassName(className);

                            // Every row in a group shares one class id, so setting the Clazz id
                            // and name on each pass leaves the values of the group.
                            clazz.setId(classId);
                            clazz.setClassName(className);

                            stuList.add(studentExam);
                        }
                        clazz.setStuList(stuList);

                        mClassList.add(clazz);
                    }
                }
                //列表数据改变
                mClassStudentAdapter.notifyDataSetChanged();
                mTvCorrectSum.setVisibility(View.VISIBLE);
                // The count is the number of rows loaded so far (for example, 20 after two full
                // pages), not a total from the server.
                if (mHomeworkType == 0) {
                    mTvCorrectSum.setText("已批改试卷" + mList.size() + "份");
                } else {
                    mTvCorrectSum.setText("待批改试卷" + mList.size() + "份");
                }
            }

        } catch (JSONException e) {
            // A JSONException here stops parsing before the adapter is notified or the count text
            // is updated.
            e.printStackTrace();
        }
    }
}
