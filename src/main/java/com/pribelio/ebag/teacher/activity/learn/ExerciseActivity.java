/*
 * Shows which question types a paper contains and opens a per-type exercise screen for each one.
 * When the launching intent has a non-empty mark_exam extra, the set of types is fetched from a
 * server endpoint with Volley and parsed with Gson; otherwise it is read straight from a questions
 * extra. In either case initView shows the row for each of seven type codes found in mQuestions,
 * and onClick starts the matching screen with the paper id, plus role, student and mark extras for
 * some types.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.bean.QuestionList;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.view.DialogTools;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseActivity extends Activity implements View.OnClickListener {
    private TextView mTitleText;
    private String mRoleCode;
    private String mStudentId;
    /**
     * Falls back to -1 when absent; it is forwarded only when the dx screen is opened.
     */
    private int mStudentPaperId;

    private static final String TAG = ExerciseActivity.class
            .getSimpleName();

    private LinearLayout mLl_dx, mLl_dxs, mLl_pd, mLl_tk, mLl_yy, mLl_yd, mLl_zw;
    /**
     * Set of type codes that initView reads, so it must be assigned by the intent branch or by
     * parse before initView runs.
     */
    private HashSet<String> mQuestions;
    /**
     * Falls back to 0 when absent; sent as the string paperId in the server request and in every
     * child intent.
     */
    private int mId;

    /**
     * Static, so one map is shared by all instances for the life of the process.
     */
    public static Map<String,String> mFinishCount = new HashMap<String,String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise);

        mTitleText = (TextView) findViewById(R.id.title_text);
        findViewById(R.id.tv_dx).setOnClickListener(this);
        findViewById(R.id.tv_dxs).setOnClickListener(this);
        findViewById(R.id.tv_tk).setOnClickListener(this);
        findViewById(R.id.tv_pd).setOnClickListener(this);
        findViewById(R.id.tv_yy).setOnClickListener(this);
        findViewById(R.id.tv_yd).setOnClickListener(this);
        findViewById(R.id.tv_zw).setOnClickListener(this);
        findViewById(R.id.back_text).setOnClickListener(this);

        mLl_dx = (LinearLayout) findViewById(R.id.ll_exercise_dx);
        mLl_dxs = (LinearLayout) findViewById(R.id.ll_exercise_dxs);
        mLl_tk = (LinearLayout) findViewById(R.id.ll_exercise_tk);
        mLl_pd = (LinearLayout) findViewById(R.id.ll_exercise_pd);
        mLl_yy = (LinearLayout) findViewById(R.id.ll_exercise_yy);
        mLl_yd = (LinearLayout) findViewById(R.id.ll_exercise_yd);
        mLl_zw = (LinearLayout) findViewById(R.id.ll_exercise_zw);

        Intent intent = getIntent();
        mId = intent.getIntExtra("id", 0);
        mRoleCode = intent.getStringExtra("key_role");
        mStudentId = intent.getStringExtra("student_id");
        mStudentPaperId = intent.getIntExtra("student_paper_id", -1);
        // A non-empty mark_exam extra means the types come from the server; otherwise they are
        // taken from the intent.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("mark_exam"))){
            mTitleText.setText("试卷详情");
            loadQuestionData();
        }else{
            mTitleText.setText("练习作业");
            // getExtras() returns null when there are no extras, and the cast expects the
            // questions extra to be a HashSet<String>.
            mQuestions = (HashSet<String>) intent.getExtras().get("questions");
            initView();
        }
    }

    private void loadQuestionData() {
        // The waiting dialog is closed later in parse or in the error listener, not in this
        // method.
        DialogTools.showWaittingDialog(this);
        try {
            RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
            final String url = "https://api.example/portal/services/exam/getStudentExamPaperDetail";
            JSONObject jsonObject = new JSONObject();
            // The envelope holds millis, token and body, and body is a JSON string nested inside
            // it. For mId 5, body is the text {"paperId":"5"}.
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
            JSONObject json = new JSONObject();
            json.put("paperId", String.valueOf(mId));

            jsonObject.put("body", json.toString());
            // Volley delivers both listeners on the main thread, so parse and initView may touch
            // views directly.
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "response -> " + response.toString());
                    parse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogTools.closeWaittingDialog();
                    // A failed request only closes the dialog and logs the error, so every row
                    // keeps its layout visibility.
                    Log.e(TAG, error.getMessage(), error);
                }
            }) {

            };
            requestQueue.add(jsonRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parse(JSONObject response) {
        try {
            JSONObject obj = new JSONObject(response.toString());
            String code = obj.optString("code");
            // optString turns a numeric code into text, so both a number 200 and the string "200"
            // count as success.
            if ("200".equals(code)) {
                String body = response.optString("body");
                Gson gson = new Gson();
                Type type = new TypeToken<QuestionList>() {
                }.getType();
                QuestionList list = gson.fromJson(body, type);
                // A null body, or one without a question list, leaves mQuestions empty, so
                // initView shows no rows.
                List<Question> questionList = list == null ? null : list.getQuestionList();
                mQuestions = new HashSet<String>();
                for (int i = 0; questionList != null && i < questionList.size(); i++) {
                    Question question = questionList.get(i);
                    String questionType = question.getQuestionType();
                    // these question types have no exercise entry here
                    if("sx".equals(questionType)||"ld".equals(questionType)||"zw".equals(questionType)||
                            "tx".equals(questionType)||"mx".equals(questionType)){
                    }else{
                        // The set keeps each code only once however many questions share it;
                        // because zw is skipped above, the zw row never appears in this branch.
                        mQuestions.add(questionType);
                    }
                }
                // The dialog is closed before the rows are shown.
                DialogTools.closeWaittingDialog();
                initView();


            } else {
                // Any other code closes the dialog without calling initView, so no rows are shown.
                DialogTools.closeWaittingDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each check is separate and only ever shows a row; codes outside the seven are ignored.
     */
    private void initView() {
        if (mQuestions.contains("dx")) {
            mLl_dx.setVisibility(View.VISIBLE);
        }
        if (mQuestions.contains("dxs")) {
            mLl_dxs.setVisibility(View.VISIBLE);
        }
        if (mQuestions.contains("tk")) {
            mLl_tk.setVisibility(View.VISIBLE);
        }
        if (mQuestions.contains("pd")) {
            mLl_pd.setVisibility(View.VISIBLE);
        }
        if (mQuestions.contains("yy")) {
            mLl_yy.setVisibility(View.VISIBLE);
        }
        if (mQuestions.contains("yd")) {
            mLl_yd.setVisibility(View.VISIBLE);
        }
        if (mQuestions.contains("zw")) {
            mLl_zw.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // A single intent is built per tap, and the extras it carries depend on which type was
        // tapped.
        Intent intent = new Intent();
        switch (v.getId()) {
            // Only the dx screen also receives the role, student id and student paper id.
            case R.id.tv_dx:
                intent.setClass(this, ExerciseDxActivity.class);
                intent.putExtra("questionType", "dx");
                intent.putExtra("key_role", mRoleCode);
                intent.putExtra("student_id", mStudentId);
                intent.putExtra("student_paper_id", mStudentPaperId);
                intent.putExtra("paperId", String.valueOf(mId));
                intent.putExtra("mark", "不显示");
                startActivity(intent);
                break;

            case R.id.tv_dxs:
                intent.setClass(this, ExerciseDXSActivity.class);
                intent.putExtra("questionType", "dxs");
                intent.putExtra("paperId", String.valueOf(mId));
                intent.putExtra("mark", "不显示");
                startActivity(intent);
                break;
            case R.id.tv_tk:
                intent.setClass(this, ExerciseTKActivity.class);
                intent.putExtra("questionType", "tk");
                intent.putExtra("paperId", String.valueOf(mId));
                intent.putExtra("mark", "不显示");
                startActivity(intent);
                break;
            case R.id.tv_pd:
                intent.setClass(this, ExercisePDActivity.class);
                intent.putExtra("questionType", "pd");
                intent.putExtra("paperId", String.valueOf(mId));
                intent.putExtra("mark", "不显示");
                startActivity(intent);
                break;
            case R.id.tv_yy:
                intent.setClass(this, ExerciseYYActivity.class);
                intent.putExtra("questionType", "yy");
                intent.putExtra("paperId", String.valueOf(mId));
                intent.putExtra("mark", "不显示");
                startActivity(intent);
                break;
            // Unlike the other types, the yd screen is started without a mark extra.
            case R.id.tv_yd:
                intent.setClass(this, ExerciseYDLJActivity.class);
                intent.putExtra("questionType", "yd");
                intent.putExtra("paperId", String.valueOf(mId));
                startActivity(intent);
                break;
            case R.id.tv_zw:
                intent.setClass(this, ExerciseZWActivity.class);
                intent.putExtra("questionType", "zw");
                intent.putExtra("paperId", String.valueOf(mId));
                intent.putExtra("mark", "不显示");
                startActivity(intent);
                break;

            // Closes this screen without returning a result.
            case R.id.back_text:
                finish();
                break;
            default:
                break;
        }
    }

}
