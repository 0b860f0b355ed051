/*
 * Shows one student's answered paper split into question-type tabs. initViews reads the paper id,
 * student paper id and student name from the launching Intent. initDatas posts the two ids with
 * Volley. parse sorts the returned questions into five lists by questionType and makes the tab and
 * divider visible for each type that has at least one question. onClick then opens the matching
 * detail activity with that type's list; the lists are filled only by parse and read only by
 * onClick.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.content.Intent;
import android.util.Log;
import android.view.View;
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
import com.pribelio.ebag.teacher.activity.WorkpaperExerciseDXSActivity;
import com.pribelio.ebag.teacher.activity.WorkpaperExerciseDxActivity;
import com.pribelio.ebag.teacher.activity.WorkpaperExercisePdActivity;
import com.pribelio.ebag.teacher.activity.WorkpaperExerciseTkActivity;
import com.pribelio.ebag.teacher.activity.WorkpaperExerciseYyActivity;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.DialogTools;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教师版：随堂成绩-试卷详情
 */
public class SuitagnExerciseActivity extends BaseActivity implements View.OnClickListener{
    private TextView mTitleText;
    /**
     * Each type code has a tab TextView and a divider View, and parse makes the pair visible
     * together when that type first appears.
     */
    private TextView mTvDx;
    private View mLineDx;
    private TextView mTvDxs;
    private View mLineDxs;
    private TextView mTvTk;
    private View mLineTk;
    private View mLinePd;
    private TextView mTvPd;
    private View mLineYy;
    private TextView mTvYy;
    private String mStudentName;
    //试卷ID
    private int mPaperId;
    /**
     * Student paper id from the Intent extra student_paper_id; like mPaperId it becomes -1 when
     * the extra is missing.
     */
    private int mStudentPaperId;

    /**
     * One list per questionType code, kept in server order; they start empty and only grow, so a
     * tab clicked before the response arrives passes an empty list.
     */
    private List<Question> mDxQuestionList = new ArrayList<>();
    private List<Question> mDxsQuestionList = new ArrayList<>();
    private List<Question> mPdQuestionList = new ArrayList<>();
    private List<Question> mTkQuestionList = new ArrayList<>();
    private List<Question> mYyQuestionList = new ArrayList<>();

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_suitang_exercise;
    }

    @Override
    protected void initViews() {
        mTvDx = (TextView) findViewById(R.id.tv_dx);
        mLineDx = findViewById(R.id.line_dx);
        mTvDxs = (TextView) findViewById(R.id.tv_dxs);
        mLineDxs = findViewById(R.id.line_dxs);
        mTvTk = (TextView) findViewById(R.id.tv_tk);
        mLineTk = findViewById(R.id.line_tk);
        mTvPd = (TextView) findViewById(R.id.tv_pd);
        mLinePd = findViewById(R.id.line_pd);
        mTvYy = (TextView) findViewById(R.id.tv_yy);
        mLineYy = findViewById(R.id.line_yy);

        mTitleText = (TextView) findViewById(R.id.title_text);

        Intent intent = getIntent();
        // Missing extras fall back to -1, which is still sent to the server, as the string "-1".
        mPaperId = intent.getIntExtra("paperId",-1);
        mStudentPaperId = intent.getIntExtra("student_paper_id",-1);
        mStudentName = intent.getStringExtra("student");

        mTitleText.setText(mStudentName+"的情况");

    }

    @Override
    protected void bindEvents() {
        mTvDx.setOnClickListener(this);
        mTvDxs.setOnClickListener(this);
        mTvTk.setOnClickListener(this);
        mTvYy.setOnClickListener(this);
        mTvPd.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        // The waiting dialog opened here is closed by whichever path ends the request: the success
        // listener, the error listener or the JSONException catch below.
        DialogTools.showWaittingDialog(mContext);
        try {
            RequestQueue mRequestQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            // The envelope carries a timestamp and the stored token, and the real parameters go
            // under body as a JSON string rather than a nested object.
            jsonObject.put("millis",System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));

            JSONObject jsonBody = new JSONObject();
            // Ids are sent as strings: studentPaperId 42 and paperId 7 give body
            // {"studentPaperId":"42","paperId":"7"}, which is then embedded as escaped text in the
            // outer body field.
            jsonBody.put("studentPaperId",""+mStudentPaperId);
            jsonBody.put("paperId",""+mPaperId);

            jsonObject.put("body",jsonBody.toString());

            System.out.println("SuitagnExerciseActivity request: "+jsonBody.toString());
            // Volley posts the envelope and calls both listeners on the main thread, which lets
            // parse change view visibility directly.
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://www.portal.example/ebag-portal//services/exam/getQuestionByPaperIdForCorrect",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogApi.d("SuitagnExerciseActivity response: ",response.toString()+"");
                            // Checking isShowing first skips the close when the dialog is already
                            // gone.
                            if (DialogTools.mWaittingDialog != null
                                    && DialogTools.mWaittingDialog.isShowing()) {
                                DialogTools
                                        .closeWaittingDialog();
                            }
                            parse(response);
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("TAG", error.getMessage(), error);
                    if (DialogTools.mWaittingDialog != null
                            && DialogTools.mWaittingDialog.isShowing()) {
                        DialogTools
                                .closeWaittingDialog();
                    }
                    // A network or HTTP failure only shows a short toast, so no tab becomes
                    // visible and the lists stay empty.
                    ToastUtils.showShort(mContext, "网络请求失败");
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // This map is the full set of headers returned for the request: Accept and
                    // Content-Type, both JSON.
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };

            // Adding to the shared application queue starts the request; initDatas returns at once
            // and results come back through the listeners.
            mRequestQueue.add(jsonRequest);
        } catch (JSONException e) {
            // A JSONException here comes from building the envelope before anything is queued, so
            // the dialog has to be closed here or it would stay open.
            if (DialogTools.mWaittingDialog != null
                    && DialogTools.mWaittingDialog.isShowing()) {
                DialogTools
                        .closeWaittingDialog();
            }
            e.printStackTrace();
        }
    }

    private void parse(JSONObject response) {
        // optString turns a numeric 200 into the text "200", so either form of the code passes the
        // check below.
        String code = response.optString("code");
        String message = response.optString("message");
        if("200".equals(code)){
            // body is itself JSON text that has to be parsed again; if it is not valid JSON, the
            // catch below logs it and no tab is shown.
            String body = response.optString("body");
            try {
                JSONObject jsonObject = new JSONObject(body);
                String questionStr = jsonObject.optString("questionList");
                Gson gson = new Gson();
                Type type = new TypeToken<List<Question>>(){}.getType();
                // Gson builds the Question list from the questionList text, and the null and size
                // check leaves every tab untouched when nothing comes back.
                List<Question> list = gson.fromJson(questionStr,type);
                if(list!=null && list.size()>0){
                    for (int i=0;i< list.size();i++){
                        Question question = list.get(i);
                        // Each question goes into one list by its type code, and a code other than
                        // dx, dxs, tk, pd or yy is skipped. For example, types dx, tk, dx put two
                        // items in mDxQuestionList and one in mTkQuestionList, and reveal only the
                        // dx and tk tabs.
                        String questionType = question.getQuestionType();
                        if(questionType.equals("dx")){
                            mDxQuestionList.add(question);
                            mTvDx.setVisibility(View.VISIBLE);
                            mLineDx.setVisibility(View.VISIBLE);
                        }else if(questionType.equals("dxs")){
                            mDxsQuestionList.add(question);
                            mTvDxs.setVisibility(View.VISIBLE);
                            mLineDxs.setVisibility(View.VISIBLE);
                        }else if(questionType.equals("tk")){
                            mTkQuestionList.add(question);
                            mTvTk.setVisibility(View.VISIBLE);
                            mLineTk.setVisibility(View.VISIBLE);
                        }else if(questionType.equals("pd")){
                            mPdQuestionList.add(question);
                            mTvPd.setVisibility(View.VISIBLE);
                            mLinePd.setVisibility(View.VISIBLE);
                        }else if(questionType.equals("yy")){
                            mYyQuestionList.add(question);
                            mTvYy.setVisibility(View.VISIBLE);
                            mLineYy.setVisibility(View.VISIBLE);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            // Any code other than "200" shows the server's message and leaves the lists empty.
            ToastUtils.showShort(mContext,message);
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab starts its own detail activity with that type's list under the extra key list;
        // the fields are ArrayLists, which implement Serializable, so the cast holds.
        switch (v.getId()){
            case R.id.tv_dx:
                Intent intentDx = new Intent(this, WorkpaperExerciseDxActivity.class);
                intentDx.putExtra("list", (Serializable) mDxQuestionList);
                startActivity(intentDx);
                break;
            case R.id.tv_dxs:
                Intent intentDxs = new Intent(this,WorkpaperExerciseDXSActivity.class);
                intentDxs.putExtra("list", (Serializable) mDxsQuestionList);
                startActivity(intentDxs);
                break;
            case R.id.tv_tk:
                Intent intentTk = new Intent(this,WorkpaperExerciseTkActivity.class);
                intentTk.putExtra("list",(Serializable)mTkQuestionList);
                startActivity(intentTk);
                break;
            case R.id.tv_pd:
                Intent intentPd = new Intent(this,WorkpaperExercisePdActivity.class);
                intentPd.putExtra("list",(Serializable)mPdQuestionList);
                startActivity(intentPd);
                break;
            case R.id.tv_yy:
                Intent intentYy = new Intent(this, WorkpaperExerciseYyActivity.class);
                intentYy.putExtra("list",(Serializable)mYyQuestionList);
                startActivity(intentYy);
                break;
        }
    }
}
