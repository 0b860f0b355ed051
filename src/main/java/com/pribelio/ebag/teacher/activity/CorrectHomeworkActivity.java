/*
 * Shows one student's submitted homework so a teacher can grade it. onCreate reads the student
 * exam from the launching intent and calls initData, which posts the paper ids to the server;
 * parse() then turns the returned workpaper into visible section rows, score rings, a signature
 * and remarks. Tapping a row opens a detail screen for a result, and onActivityResult stores the
 * returned score and appends the returned Score objects to mList. Saving checks the required
 * scores, asks for confirmation and calls submit(), which posts every collected Score with the
 * remark. parseSubmit() then either closes the screen with RESULT_OK or shows a reward dialog
 * whose dismissal closes it.
 */
package com.pribelio.ebag.teacher.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.ebag.libary.PopupWindowCommon;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.NoSwipeBaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.learn.OralActivity;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.bean.Score;
import com.pribelio.ebag.teacher.bean.StudentExam;
import com.pribelio.ebag.teacher.bean.Workpaper;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.CorrectRewardDialog;
import com.pribelio.ebag.teacher.view.DialogTools;
import com.pribelio.ebag.teacher.widget.RoundProgressBar;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业批改界面
 */
public class CorrectHomeworkActivity extends NoSwipeBaseActivity implements View.OnClickListener {

    /**
     * Log tag for the response dumps in parse and parseSubmit and for the remark log in submit.
     */
    private String TAG = CorrectHomeworkActivity.class.getSimpleName();

    /**
     * onCreate copies the three ids from mStudentExam. The load request sends the two paper ids,
     * and submit sends all three, each converted to a string.
     */
    private int                           mPaperId;            // 试题ID
    private int                           mStudentPaperId;     // 学生试题ID
    private int                           mStudentId;          // 学生ID
    /**
     * Deserialized from the "student" extra of the launching intent. Its id, student id and exam
     * paper id feed every request.
     */
    private StudentExam                   mStudentExam;        // 学生考试情况
    private TextView mTitleText;       // 标题
    private TextView mSubmitText;      // 批改完成
    /**
     * The rings are drawn from raw integer scores. parse fills them from the loaded workpaper, and
     * onActivityResult overwrites the section rings with newly returned scores.
     */
    private RoundProgressBar mProgressScore;      // 总成绩
    private RoundProgressBar mProgressWrite;      // 书写成绩
    private RoundProgressBar mProgressExercise;   // 练习成绩
    private RoundProgressBar mProgressSpoken;     // 朗读成绩
    private RoundProgressBar mProgressComposition; // 作文成绩
    private RoundProgressBar mProgressRecite;       // 默写
    private RoundProgressBar mProgressDictation;    // 听写
    /**
     * Ring containers stay hidden until parse finds a question of the matching type in the paper.
     */
    private LinearLayout mLayoutProgressWrite;    // 书写成绩布局
    private LinearLayout mLayoutProgressExercise; // 练习成绩布局
    private LinearLayout mLayoutProgressSpoken;   // 朗读成绩布局
    private LinearLayout mLayoutProgressComposition; // 作文成绩布局
    private LinearLayout mLayoutProgressRecite;     //默写
    private LinearLayout mLayoutProgressDictation;  //听写
    private EditText mEditTeacherComment; // 老师评语
    private TextView mTv_comment_1;       // 老师评语1
    private TextView mTv_comment_3;       // 老师评语3
    private TextView mTv_comment_5;       // 老师评语5
    private TextView mTvParentsComment;   // 家长评语
    private Button mBtnSignature;        // 签名
    /**
     * Clickable section rows, revealed by parse the same way. The save check in onClick reads
     * their visibility to decide which scores are required.
     */
    private RelativeLayout mLayoutWrite;       // 书写
    private RelativeLayout mLayoutExercise;    // 练习
    private RelativeLayout mLayoutSpoken;      // 朗读
    private RelativeLayout mLayoutComposition; // 作文
    private RelativeLayout mLayoutRecite;      //默写
    private RelativeLayout mLayoutDictation;   // 听写
    /**
     * Divider lines, shown together with their section rows.
     */
    private View mLineWrite;
    private View mLineExercise;
    private View mLineSpoken;
    private View mLineComposition;
    private View mLineRecite;
    private View mLineDictation;

    /**
     * Full question list from the loaded workpaper. The exercise screen receives it whole rather
     * than filtered by type.
     */
    private List<Question>    mQuestionList;       // 题
    /**
     * Each field holds the question of one type. If the paper has several questions of the same
     * type, the loop in parse keeps the last one.
     */
    private Question mWriteQuestion;       // 书写题
    private Question mSpokenQuestion;      // 朗读题
    private Question mCompositionQuestion; // 作文题
    private Question mReciteQuestion;      // 默写题
    private Question mDictationQuestion;   // 听写题
    /**
     * Set when any of the six exercise type codes appears. parse uses it after the loop to reveal
     * the single exercise row.
     */
    private boolean           isExistExercise = false;            // 是否存在练习题

    /**
     * A value of -1 means no score has come back from a detail screen yet. parse does not touch
     * these fields, so every visible writing, reading, composition or exercise row needs a new
     * result before saving, even when the server already had a score.
     */
    private int                           mWriteScore = -1;            // 书写成绩
    private int                           mSpokenScore = -1;           // 朗读成绩
    private int                           mCompositionScore = -1;      // 作文成绩
    /**
     * Exercise score returned by the exercise screen. It is checked against the exercise row when
     * saving.
     */
    private int                           mProblemsScore = -1;         // 问题成绩
    /**
     * Accumulates every Score returned by the detail screens in arrival order. Grading a section
     * twice adds a second entry; in submit, a later entry with the same id replaces the earlier
     * key in the JSON object.
     */
    private ArrayList<Score>              mList = new ArrayList<>();   // 批改列表
    /**
     * Read from the "homework_type" extra with a default of 1. It is forwarded to every detail
     * screen, and a value of 0 disables editing of the teacher comment in parse.
     */
    private int mHomeworkType = 1;// 作业类型，1批改作业，0查看作业
    /**
     * Loaded exercise score clamped to at least 0. It is added to a newly returned exercise score
     * for that ring; for example, 30 loaded plus 20 returned draws 50.
     */
    private int mExerciseScore;    // 加载时的练习成绩

    /**
     * Binds every view before the request starts, because parse toggles these views when the
     * response arrives. It also relabels the shared layout's action text as the save button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workpaper);

        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleText.setText("批改作业");
        mSubmitText = (TextView) findViewById(R.id.tv_release);
        mSubmitText.setVisibility(View.VISIBLE);
        mSubmitText.setText("保存");
        mSubmitText.setOnClickListener(this);

        mLayoutProgressWrite = (LinearLayout) findViewById(R.id.layout_progress_write);
        mLayoutProgressExercise = (LinearLayout) findViewById(R.id.layout_progress_exercise);
        mLayoutProgressSpoken = (LinearLayout) findViewById(R.id.layout_progress_spoken);
        mLayoutProgressComposition = (LinearLayout) findViewById(R.id.layout_progress_composition);
        mLayoutProgressRecite = (LinearLayout) findViewById(R.id.layout_progress_recite);
        mLayoutProgressDictation = (LinearLayout) findViewById(R.id.layout_progress_dictation);
        mProgressScore = (RoundProgressBar) findViewById(R.id.progress_score);
        mProgressWrite = (RoundProgressBar) findViewById(R.id.progress_write);
        mProgressExercise = (RoundProgressBar) findViewById(R.id.progress_exercise);
        mProgressSpoken = (RoundProgressBar) findViewById(R.id.progress_spoken);
        mProgressComposition = (RoundProgressBar) findViewById(R.id.progress_composition);
        mProgressRecite = (RoundProgressBar) findViewById(R.id.progress_recite);
        mProgressDictation = (RoundProgressBar) findViewById(R.id.progress_dictation);
        mTv_comment_1 = (TextView) findViewById(R.id.tv_comment_1);
        mTv_comment_3 = (TextView) findViewById(R.id.tv_comment_3);
        mTv_comment_5 = (TextView) findViewById(R.id.tv_comment_5);
        mTv_comment_1.setOnClickListener(this);
        mTv_comment_3.setOnClickListener(this);
        mTv_comment_5.setOnClickListener(this);
        mEditTeacherComment = (EditText) findViewById(R.id.edit_teacher_comment);
        mTvParentsComment = (TextView) findViewById(R.id.tv_parents_comment);
        mLayoutWrite = (RelativeLayout) findViewById(R.id.layout_write);
        mLayoutExercise = (RelativeLayout) findViewById(R.id.layout_exercise);
        mLayoutSpoken = (RelativeLayout) findViewById(R.id.layout_spoken);
        mLayoutComposition = (RelativeLayout) findViewById(R.id.layout_composition);
        mLayoutRecite = (RelativeLayout) findViewById(R.id.layout_recite);
        mLayoutDictation = (RelativeLayout) findViewById(R.id.layout_dictation);
        mLineWrite = findViewById(R.id.line_write);
        mLineExercise = findViewById(R.id.line_exercise);
        mLineSpoken = findViewById(R.id.line_spoken);
        mLineComposition = findViewById(R.id.line_composition);
        mLineRecite = findViewById(R.id.line_recite);
        mLineDictation = findViewById(R.id.line_dictation);
        mLayoutWrite.setOnClickListener(this);
        mLayoutSpoken.setOnClickListener(this);
        mLayoutExercise.setOnClickListener(this);
        mLayoutComposition.setOnClickListener(this);
        mLayoutRecite.setOnClickListener(this);
        mLayoutDictation.setOnClickListener(this);
        mBtnSignature = (Button) findViewById(R.id.btn_signature);

        // The intent must carry extras with a StudentExam under "student" whose exam paper is
        // non-null. Otherwise the dereferences below throw.
        Intent intent = getIntent();
        mStudentExam = (StudentExam) intent.getExtras().get("student");
        mHomeworkType = intent.getExtras().getInt("homework_type", 1);
        findViewById(R.id.back_text).setOnClickListener(this);

        mPaperId = mStudentExam.getExamPaperVo().getId();
        mStudentPaperId = mStudentExam.getId();
        mStudentId = mStudentExam.getStudentId();

        // The waiting dialog opened here is closed by the initData callbacks or by its
        // JSONException handler.
        DialogTools.showWaittingDialog(this);
        initData();
    }

    /**
     * Builds an envelope with the time and the stored token at the top level and the ids in
     * "body". It queues an asynchronous POST on the application-wide Volley queue; Volley delivers
     * the response to parse on the main thread.
     */
    private void initData() {
        try {
            //实例化一个请求队列
            final RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
            JSONObject json = new JSONObject();
            json.put("studentPaperId", mStudentPaperId + "");
            json.put("paperId", mPaperId + "");
            // "body" is stored as a JSON string rather than a nested object, so the ids reach the
            // server double-encoded inside the envelope. submit uses the same shape.
            jsonObject.put("body", json.toString());
            System.out.println("CorrectHomeworkActivity body: " + json.toString());

            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://www.school-portal.example/ebag-portal//services/exam/getQuestionByPaperIdForCorrect", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The dialog may already have been dismissed, so it is closed only while it is
                    // still showing.
                    if (DialogTools.mWaittingDialog != null && DialogTools.mWaittingDialog.isShowing()) {
                        DialogTools.closeWaittingDialog();
                    }
                    parse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (DialogTools.mWaittingDialog != null && DialogTools.mWaittingDialog.isShowing()) {
                        DialogTools.closeWaittingDialog();
                    }
                    // A failed load only shows a toast. The screen stays open with every section
                    // row still hidden.
                    ToastUtils.showShort(CorrectHomeworkActivity.this, "加载失败");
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
            //调用add方法 将Resuqest对象添加到RequestQueue中
            requestQueue.add(jsonRequest);
        } catch (JSONException e) {
            // put() is the only source of this exception. The dialog is closed here so the screen
            // does not stay blocked with nothing queued.
            if (DialogTools.mWaittingDialog != null && DialogTools.mWaittingDialog.isShowing()) {
                DialogTools.closeWaittingDialog();
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_text:// 返回按钮
                finish();
                break;
            case R.id.tv_release:// 完成按钮
                // The checks run in a fixed order (writing, reading, composition, exercise) and
                // the first visible, unscored section wins. For example, with writing visible and
                // mWriteScore still -1, only the writing toast appears and nothing is submitted.
                // The recite and dictation rows are not part of this check.
                if (mWriteScore == -1 && mLayoutWrite.getVisibility() == View.VISIBLE) {
                    ToastUtils.showShort(this, "请给书写作业打分");
                } else if (mSpokenScore == -1 && mLayoutSpoken.getVisibility() == View.VISIBLE) {
                    ToastUtils.showShort(this, "请给朗读作业打分");
                } else if (mCompositionScore == -1 && mLayoutComposition.getVisibility() == View.VISIBLE) {
                    ToastUtils.showShort(this, "请给作文打分");
                } else if (mProblemsScore == -1 && mLayoutExercise.getVisibility() == View.VISIBLE) {
                    ToastUtils.showShort(this, "请给练习作业打分");
                } else {
                    // The confirmation popup is anchored to the save view. Only its left button
                    // leads to submit; the right button simply lets it close.
                    PopupWindowCommon popup=new PopupWindowCommon(getApplicationContext());
                    popup.setContentText("是否确认提交");
                    popup.setButtonText("提交", "取消");
                    popup.setOnPopuListner(new PopupWindowCommon.OnPopuClickListener() {
                        @Override
                        public void onLeftClick(View v) {
                            submit();
                        }

                        @Override
                        public void onRightClick(View v) {
                            //取消不做任何处理
                        }
                    });
                    popup.show(v);
                }
                break;
            case R.id.tv_comment_1:// 老师评语1
                // Each preset comment replaces, rather than appends to, whatever the teacher has
                // typed.
                mEditTeacherComment.setText(mTv_comment_1.getText());
                break;
            case R.id.tv_comment_3:// 老师评语3
                mEditTeacherComment.setText(mTv_comment_3.getText());
                break;
            case R.id.tv_comment_5:// 老师评语5
                mEditTeacherComment.setText(mTv_comment_5.getText());
                break;
            case R.id.layout_write:// 书写
                // The question is null when the paper has no writing question; in that case the
                // row stays hidden and the click does nothing.
                if (mWriteQuestion != null) {
                    Intent write = new Intent(this, WorkpaperDetailActivity.class);
                    write.putExtra("question", mWriteQuestion);
                    // Writing and composition open the same detail screen with type 0 or 1 and
                    // share request code 0x00000010. The detail screen's result code then tells
                    // onActivityResult which section answered.
                    write.putExtra("type", 0);
                    write.putExtra("homework_type", mHomeworkType);
                    startActivityForResult(write, 0x00000010);
                }
                break;
            case R.id.layout_exercise:// 练习
                if (mQuestionList != null && mQuestionList.size() > 0) {
                    Intent exercise = new Intent(this, WorkpaperExerciseActivity.class);
                    // The list is passed as a Serializable extra, so the runtime list object must
                    // implement Serializable.
                    exercise.putExtra("list", (Serializable) mQuestionList);
                    exercise.putExtra("homework_type", mHomeworkType);
                    startActivityForResult(exercise, 0x00000020);
                }
                break;
            case R.id.layout_spoken:// 朗读
                if (mSpokenQuestion != null) {
                    Intent spokenIntent = new Intent(this, OralActivity.class);
                    spokenIntent.putExtra("question", mSpokenQuestion);
                    spokenIntent.putExtra("homework_type", mHomeworkType);
                    startActivityForResult(spokenIntent, 0x00000050);
                }

                break;
            case R.id.layout_recite:// 默写
                // Recite and dictation share one screen, with the "mx" or "tx" type string
                // selecting its mode. Unlike the other rows, the question is passed without a null
                // check; the row itself is only visible when parse found that question.
                Intent ReciteIntent = new Intent(this, WorkpaperDictationActivity.class);
                ReciteIntent.putExtra("question", mReciteQuestion);
                ReciteIntent.putExtra("type", "mx");
                ReciteIntent.putExtra("homework_type", mHomeworkType);
                startActivityForResult(ReciteIntent, 0x00000060);
                break;
            case R.id.layout_dictation:// 听写
                Intent DictationIntent = new Intent(this, WorkpaperDictationActivity.class);
                DictationIntent.putExtra("question", mDictationQuestion);
                DictationIntent.putExtra("type", "tx");
                DictationIntent.putExtra("homework_type", mHomeworkType);
                startActivityForResult(DictationIntent, 0x00000070);
                break;
            case R.id.layout_composition:// 作文
                if (mCompositionQuestion != null) {
                    // Uses the writing request code; the composition result comes back with result
                    // code 1.
                    Intent composition = new Intent(this, WorkpaperDetailActivity.class);
                    composition.putExtra("question", mCompositionQuestion);
                    composition.putExtra("type", 1);
                    composition.putExtra("homework_type", mHomeworkType);
                    startActivityForResult(composition, 0x00000010);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the coin count from the save response. Dismissing the dialog finishes the activity
     * without calling setResult, unlike the empty-body save path in parseSubmit.
     */
    private void showRewarDialog(int count){
        CorrectRewardDialog dialog = new CorrectRewardDialog(this);
		dialog.setTitle("恭喜您批改完成作业,获得以下奖励");
        dialog.setYun_coin_count(count);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }


    /**
     * 提交
     */
    private void submit() {
        // The dialog is shown before the request is built so that both callbacks and the
        // JSONException handler can close it.
        DialogTools.showWaittingDialog(this);
        try {
            //实例化一个请求队列
            RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
            jsonObject.put("millis", System.currentTimeMillis());

            JSONObject json = new JSONObject();
            json.put("studentPaperId", mStudentPaperId + "");
            json.put("paperId", mPaperId + "");
            json.put("studentId", mStudentId + "");
            json.put("type", 2);
            LogApi.d(TAG,"老师评语----"+mEditTeacherComment.getText().toString());
            // The remark is whatever the field holds at this moment, including empty text or a
            // preset comment copied in by onClick.
            json.put("remark", mEditTeacherComment.getText().toString());

            // Flattens mList into an id-to-score map with both parts as strings. For example,
            // Scores (15, 8) and (16, 10) become {"15":"8","16":"10"}, which is then stored in
            // "body" as a string.
            JSONObject scoreJson = new JSONObject();
            for (int i = 0; i < mList.size(); i++) {
                Score score = mList.get(i);
                scoreJson.put(score.getId() + "", score.getScore() + "");
            }
            json.put("correctResult", scoreJson.toString());

            jsonObject.put("body", json.toString());
            System.out.println("jsonObject: "+json.toString());

            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://www.school-portal.example/ebag-portal//services/exam/correctStudentPaper", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The dialog is closed before parsing, whatever the response code.
                    DialogTools.closeWaittingDialog();
                    parseSubmit(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed save only logs the error. The screen and every collected score
                    // remain, so the teacher can press save again.
                    DialogTools.closeWaittingDialog();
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
            //调用add方法 将Resuqest对象添加到RequestQueue中
            requestQueue.add(jsonRequest);
        } catch (JSONException e) {
            DialogTools.closeWaittingDialog();
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x00000010) {
            switch (resultCode) {
                case 0:// 书写详情
                    if (data != null) {
                        // A missing "write_score" extra yields -1, which leaves the ring and mList
                        // untouched and keeps the save check blocking.
                        mWriteScore = data.getIntExtra("write_score", -1);
                        if (mWriteScore != -1) {
                            if (mProgressWrite != null) {
                                mProgressWrite.setProgress(mWriteScore);
                            }
                            // The accompanying Score is optional. Without it, the ring updates and
                            // the save check passes, but nothing for this section is sent in
                            // submit.
                            Score sco = (Score) data.getExtras().get("score");
                            if (sco != null)
                                mList.add(sco);
                        }
                    }
                    break;
                case 1:// 作文详情
                    if (data != null) {
                        mCompositionScore = data.getIntExtra("composition_score", -1);
                        if (mCompositionScore != -1) {
                            if (mProgressComposition != null) {
                                mProgressComposition.setProgress(mCompositionScore);
                            }
                            Score sco = (Score) data.getExtras().get("score");
                            if (sco != null)
                                mList.add(sco);
                        }
                    }
                    break;
            }
        } else if (requestCode == 0x00000020) {// 练习
            if (resultCode == 0x00000104 && data != null) {
                mProblemsScore = data.getIntExtra("problems_score", -1);
                if (mProblemsScore != -1) {
                    if (mProgressExercise != null) {
                        // The ring shows the loaded exercise score plus the new one, while
                        // mProblemsScore keeps only the new value.
                        mProgressExercise.setProgress(mExerciseScore + mProblemsScore);
                    }
                    // The exercise screen returns one Score per graded question, and all of them
                    // are appended.
                    ArrayList<Score> list = (ArrayList<Score>) data.getExtras().get("score_list");
                    if (list != null)
                        mList.addAll(list);
                }
            }
        } else if (requestCode == 0x00000050) {// 朗读
            if (resultCode == 0x00000104 && data != null) {
                mSpokenScore = data.getIntExtra("spoken_score", -1);
                if (mSpokenScore != -1) {
                    if (mProgressSpoken != null) {
                        mProgressSpoken.setProgress(mSpokenScore);
                    }
                    Score sco = (Score) data.getExtras().get("score");
                    if (sco != null)
                        mList.add(sco);
                }
            }
        } else if (requestCode == 0x00000060 || requestCode == 0x00000070) {// 默写、听写
            // The ring is chosen by request code, and its value comes from the returned Score
            // object itself instead of a separate int extra. The Score is appended to mList
            // unconditionally.
            if (resultCode == 0x00000104 && data != null) {
                Score sco = (Score) data.getExtras().get("score");
                (requestCode == 0x00000060 ? mProgressRecite : mProgressDictation).setProgress(sco.getScore());
                mList.add(sco);
            }
        }
    }

    /**
     * Handles the load response: a non-"200" code shows the server message and closes the screen.
     * Otherwise the body string is deserialized with Gson into a Workpaper that drives the visible
     * rows, rings, signature and remarks.
     */
    private void parse(JSONObject response) {
        Log.d(TAG, "response -> " + response.toString());
        try {
            // Re-parses a string copy of the response, so the JSONException handler below covers
            // only this step.
            JSONObject jsonObject = new JSONObject(response.toString());
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("message");
            if (code.equals("200")) {
                String body = jsonObject.optString("body");
                Gson gson = new Gson();
                Type type = new TypeToken<Workpaper>() {
                }.getType();
                Workpaper workpaper = gson.fromJson(body, type);
                mQuestionList = workpaper.getQuestionList();

                // 显示需要的tab数
                for (int i = 0; i < mQuestionList.size(); i++) {
                    Question question = mQuestionList.get(i);
                    if (question.getQuestionType() != null) {
                        String questionType = question.getQuestionType();
                        // 书写
                        if (questionType.equals("sx")) {
                            mLayoutWrite.setVisibility(View.VISIBLE);
                            mLineWrite.setVisibility(View.VISIBLE);
                            mLayoutProgressWrite.setVisibility(View.VISIBLE);
                            mWriteQuestion = question;
                        } else if (questionType.equals("ld")) {// 朗读
                            mLayoutSpoken.setVisibility(View.VISIBLE);
                            mLineSpoken.setVisibility(View.VISIBLE);
                            mLayoutProgressSpoken.setVisibility(View.VISIBLE);
                            mSpokenQuestion = question;
                        } else if (questionType.equals("dx")) {
                            isExistExercise = true;
                        } else if (questionType.equals("dxs")) {
                            isExistExercise = true;
                        } else if (questionType.equals("pd")) {
                            isExistExercise = true;
                        } else if (questionType.equals("tk")) {
                            isExistExercise = true;
                        } else if (questionType.equals("yy")) {
                            isExistExercise = true;
                        } else if (questionType.equals("yd")) {
                            isExistExercise = true;
                        } else if (questionType.equals("zw")) {// 作文
                            mLayoutComposition.setVisibility(View.VISIBLE);
                            mLineComposition.setVisibility(View.VISIBLE);
                            mLayoutProgressComposition.setVisibility(View.VISIBLE);
                            mCompositionQuestion = question;
                        } else if (questionType.equals("mx")) {// 默写
                            mLayoutRecite.setVisibility(View.VISIBLE);
                            mLineRecite.setVisibility(View.VISIBLE);
                            mLayoutProgressRecite.setVisibility(View.VISIBLE);
                            mReciteQuestion = question;
                        } else if (questionType.equals("tx")) {// 听写
                            mLayoutDictation.setVisibility(View.VISIBLE);
                            mLineDictation.setVisibility(View.VISIBLE);
                            mLayoutProgressDictation.setVisibility(View.VISIBLE);
                            mDictationQuestion = question;
                        }
                    }
                }
                if (isExistExercise) {
                    mLayoutExercise.setVisibility(View.VISIBLE);
                    mLineExercise.setVisibility(View.VISIBLE);
                    mLayoutProgressExercise.setVisibility(View.VISIBLE);
                }
                // 书写成绩
                int write = workpaper.getSxScore();
                if (write >= 0) {
                    mProgressWrite.setProgress(write);
                } else {
                    mProgressWrite.setProgress(0);
                }
                // 练习成绩
                int exercise = workpaper.getLxScore();
                // Clamped before storing so that later exercise results add onto a non-negative
                // base.
                mExerciseScore = Math.max(exercise, 0);
                if (exercise >= 0) {
                    mProgressExercise.setProgress(exercise);
                } else {
                    mProgressExercise.setProgress(0);
                }
                // 朗读成绩
                int spoken = workpaper.getLdScore();
                if (spoken >= 0) {
                    mProgressSpoken.setProgress(spoken);
                } else {
                    mProgressSpoken.setProgress(0);
                }
                // 默写成绩

                int recite = workpaper.getMxScore();
                if (recite >= 0) {
                    mProgressRecite.setProgress(recite);
                } else {
                    mProgressRecite.setProgress(0);
                }
                // 听写成绩
                int dictation = workpaper.getTxScore();
                if (dictation >= 0) {
                    mProgressDictation.setProgress(dictation);
                } else {
                    mProgressDictation.setProgress(0);
                }
                // 总成绩
                int score = Math.max(write, 0) + Math.max(exercise, 0) + Math.max(spoken, 0)
                        + Math.max(recite, 0) + Math.max(dictation, 0) + Math.max(workpaper.getZwScore(), 0);
                if (score >= 0) {
                    mProgressScore.setProgress(score);
                } else {
                    mProgressScore.setProgress(0);
                }
                // 签名
                String signature = workpaper.getSignature();
                // An empty or null signature shows the not-signed label.
                if (!TextUtils.isEmpty(signature)) {
                    mBtnSignature.setText(signature);
                } else {
                    mBtnSignature.setText("未签名");
                }
                // View-only mode (type 0) disables only the comment field here; the rows and the
                // save button keep their listeners.
                if (mHomeworkType == 0) {
                    mEditTeacherComment.setEnabled(false);
                } else {
                    mEditTeacherComment.setEnabled(true);
                }
                // The loaded remark overwrites the comment field, so any preset comment chosen
                // before the response arrived is replaced.
                mEditTeacherComment.setText(workpaper.getRemark());
                mTvParentsComment.setText(workpaper.getParentRemark());
            } else {
                ToastUtils.showShort(this, message);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the save response. A "200" code with an empty body is a plain save that returns
     * RESULT_OK and closes. A non-empty body is parsed for a reward count and shown in the reward
     * dialog. Any other code shows the server message and keeps the screen open for another try.
     */
    private void parseSubmit(JSONObject response) {
        Log.d(TAG, "response -> " + response.toString());
        try {
            String code = response.optString("code");
            String message = response.optString("message");
            String body = response.optString("body");
            if (code.equals("200")) {
                if(TextUtils.isEmpty(body)) {
                    ToastUtils.showShort(this, "保存成功");
                    setResult(Activity.RESULT_OK);
                    finish();
                }else{
                    JSONObject json = new JSONObject(body);
                    // The count is read as a string and converted with Integer.valueOf before
                    // being passed to the dialog.
                    String count = json.optString("count");
                    showRewarDialog(Integer.valueOf(count));
                }
            } else {
                ToastUtils.showShort(this, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
