/*
 * Shows a teacher's homework papers for one subject and grade, grouped by class name in an
 * expandable list, and opens a correction screen for a tapped paper. initViews binds the list to
 * an adapter over mDatas and reads "type" and "grade" from the fragment arguments. Each onResume
 * posts those values through exchangeBase under the action "BATCH_LIST". onAfterUIRun then parses
 * the reply, regroups it into mDatas and refreshes the adapter. The click listener reads the paper
 * from the tapped row's view tag and passes its ids to BatchCorrectActivity.
 */
package com.pribelio.ebag.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.BaseFragment;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.learn.BatchCorrectActivity;
import com.pribelio.ebag.teacher.adapter.learn.BatchListAdapter;
import com.pribelio.ebag.teacher.bean.BatchExam;
import com.pribelio.ebag.teacher.bean.BatchStudentExam;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchFragment extends BaseFragment {
    private final String TAG = BatchFragment.class.getSimpleName();
    private ExpandableListView mListView;
    private BatchListAdapter mBatchListAdapter;
    /**
     * This is the list given to the adapter; the code clears and refills this same object and then
     * calls notifyDataSetChanged, rather than assigning a new list.
     */
    private List<BatchExam> mDatas = new ArrayList<>();
    private TextView mEmptyText;
    private String mSubjectType;
    private String mGrade;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_batch;
    }

    @Override
    protected void initViews(View view) {
        mListView = (ExpandableListView) view.findViewById(R.id.homework_list);
        mEmptyText = (TextView) view.findViewById(R.id.tv_empty);
        mBatchListAdapter = new BatchListAdapter(mContext, mDatas, new MyItemClickListener(), mListView);
        mListView.setAdapter(mBatchListAdapter);
        // The fragment must be created with an arguments Bundle holding "type" and "grade";
        // getArguments() is dereferenced without a null check.
        Bundle arguments = getArguments();
        mSubjectType = arguments.getString("type");
        mGrade = arguments.getString("grade");
    }

    @Override
    protected void bindEvents() {
    }

    @Override
    protected void initDatas() {
    }

    @Override
    public void onResume() {
        // The list is requested again on every resume, so returning from the correction screen
        // reloads it with current data.
        super.onResume();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(getActivity()));
            jsonObject.put("millis", System.currentTimeMillis());

            JSONObject body = new JSONObject();
            body.put("subjectType", mSubjectType);
            body.put("grade",mGrade);

            // The body is nested as a JSON string rather than as an object, so it arrives escaped
            // inside the envelope that also carries token and millis.
            jsonObject.put("body", body.toString());

            //获取班级作业列表
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.school-portal.example/portal/services/exam/getClassPaperList");
            // This tag is how onAfterUIRun recognizes the reply, so it must match the "BATCH_LIST"
            // check there.
            exchangeBean.setAction("BATCH_LIST");
            exchangeBean.setPostContent(jsonObject.toString());
            // The request type is set on the shared exchangeBase, not on the bean, and it must be
            // set before start is called.
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangeBean) {
        super.onAfterUIRun(exchangeBean);
        // Replies with no content, or replies for another action, are ignored, and the list keeps
        // what it showed before.
        if (exchangeBean != null && exchangeBean.getCallBackContent() != null) {
            if (exchangeBean.getAction().equals("BATCH_LIST")) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(exchangeBean.getCallBackContent());
                    //200：成功
                    String code = jsonObject.optString("code");
                    String body = jsonObject.optString("body");
                    Log.e("debug", body.toString());
                    String message = jsonObject.optString("message");
                    if ("200".equals(code)) {
                        // 按班级名称分组
                        Map<String, List<BatchStudentExam>> map = new HashMap<>();
                        Type type = new TypeToken<BatchStudentExam>() {
                        }.getType();
                        Gson gson = new Gson();
                        // The body must be a JSON array string; otherwise the JSONException is
                        // caught below and the shown list stays unchanged.
                        JSONArray jsonArray = new JSONArray(body);
                        if (jsonArray.length() > 0) {
                            mEmptyText.setVisibility(View.GONE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each array element is read back as a string and parsed by Gson
                                // on its own.
                                BatchStudentExam batchStudentExam = gson.fromJson(jsonArray.getString(i), type);
                                if (map.containsKey(batchStudentExam.getClassName())){
                                    List<BatchStudentExam> list = map.get(batchStudentExam.getClassName());
                                    list.add(batchStudentExam);
                                } else{
                                    List<BatchStudentExam> list = new ArrayList<>();
                                    list.add(batchStudentExam);
                                    map.put(batchStudentExam.getClassName(), list);
                                }
                            }
                            Set<String> keySet = map.keySet();
                            // Clearing waits until the whole map is built, so a JSONException
                            // inside the loop leaves the old groups on screen.
                            mDatas.clear();
                            for (String title:keySet){
                                mDatas.add(new BatchExam(title,map.get(title)));
                            }
                            mBatchListAdapter.notifyDataSetChanged();

                        }else{
                            // An empty array clears the groups; this branch is the only place the
                            // empty text is made visible.
                            mDatas.clear();
                            mBatchListAdapter.notifyDataSetChanged();
                            mEmptyText.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // Any code other than "200" only shows the server message; the list is
                        // left as it was.
                        ToastUtils.showShort(mContext, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    // 作业状态点击监听
    private class MyItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(mContext,BatchCorrectActivity.class);
            // The row view's tag is expected to hold a BatchStudentExam; the position argument is
            // not used.
            BatchStudentExam batchStudentExam = (BatchStudentExam) view.getTag();
            intent.putExtra("paperId",batchStudentExam.getExamPaperId());
            intent.putExtra("classExamPaperId",batchStudentExam.getId());
            mContext.startActivity(intent);
        }
    }
}
