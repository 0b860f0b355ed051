/*
 * Shows one student's homework report. onCreate reads the student's paper from the launching
 * intent and posts a report request through the shared Volley queue, and parse fills the screen
 * from the reply. parse reveals a row for each question kind it finds (writing, spoken,
 * composition, recite, dictation, and one shared exercise row for all objective kinds), stores the
 * matching Question in a field, and sets every score ring, showing negative scores as zero.
 * Tapping a row opens a detail screen; writing, composition, exercise and spoken are opened for a
 * result, and onActivityResult writes the returned score onto the ring and collects returned Score
 * objects in mList. Taps on the writing, spoken, composition and exercise rows do nothing until
 * parse has stored their questions.
 */
package com.pribelio.ebag.teacher.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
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
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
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
 * 批改作业
 */
public class CorrectedHomeworkActivity extends NoSwipeBaseActivity implements View.OnClickListener {

    private String TAG = CorrectedHomeworkActivity.class.getSimpleName();


    private TextView mTitleText;
    private EditText mEditTeacherComment;
    private TextView mTvParentsComment;
    /**
     * Ring for the total paper score; the rings below hold the per-section scores.
     */
    private RoundProgressBar mProgressScore;

    private RoundProgressBar mProgressWrite;
    private RoundProgressBar mProgressSpoken;
    private RoundProgressBar mProgressExercise;
    private RoundProgressBar mProgressComposition;
    private RoundProgressBar mProgressRecite;
    private RoundProgressBar mProgressDictation;


    /**
     * Every question of the paper as parsed by parse; null until the report arrives, and passed
     * whole to the exercise screen.
     */
    private List<Question> mQuestionList;
    /**
     * Exam paper id taken from the student's paper and sent as paperId in the report request.
     */
    private int mPaperId;

    /**
     * Containers of the per-section rings; parse makes each one visible only when the paper has
     * that kind of question.
     */
    private LinearLayout mLayoutProgressWrite;
    private LinearLayout mLayoutProgressSpoken;
    private LinearLayout mLayoutProgressComposition;
    private LinearLayout mLayoutProgressRecite;
    private LinearLayout mLayoutProgressDictation;
    private LinearLayout mLayoutProgressExercise;

    private ProgressDialog mProgressDialog;


    /**
     * 是否有练习
     */
    private boolean isExistExercise = false;
    /**
     * Exercise row; it has no single question of its own and stands for every objective question
     * kind together.
     */
    private RelativeLayout mLayoutExercise;
    /**
     * 书写————————————题目————————————
     */
    private RelativeLayout mLayoutWrite;
    /**
     * Writing question found by parse and passed to the detail screen; null until the report
     * arrives.
     */
    private Question mWriteQuestion;
    /**
     * Writing score returned by the detail screen; -1 means none has come back yet.
     */
    private int mWriteScore = -1;

    /**
     * 口语————————————题目————————————
     */
    private RelativeLayout mLayoutSpoken;
    /**
     * Spoken question found by parse; null until the report arrives.
     */
    private Question mSpokenQuestion;
    /**
     * Spoken score returned by OralActivity; -1 means none yet.
     */
    private int mSpokenScore = -1;

    /**
     * 作文————————————题目————————————
     */
    private RelativeLayout mLayoutComposition;
    /**
     * Composition question found by parse; shares the writing detail screen with type 1.
     */
    private Question mCompositionQuestion;
    /**
     * Composition score returned by the detail screen; -1 means none yet.
     */
    private int mCompositionScore = -1;

    /**
     * 练习————————————题目————————————
     */
    private int mProblemsScore = -1;
    /**
     * Score objects returned from detail screens, appended in the order results arrive; nothing
     * removes entries, so grading a section twice adds its Score twice.
     */
    private ArrayList<Score> mList = new ArrayList<Score>();

    /**
     * 背诵————————————题目————————————
     */
    private RelativeLayout mLayoutRecite;
    /**
     * Recite question found by parse under type "mx".
     */
    private Question mReciteQuestion;

    /**
     * 听写————————————题目————————————
     */
    private RelativeLayout mLayoutDictation;
    /**
     * Dictation question found by parse under type "tx".
     */
    private Question mDictationQuestion;
    /**
     * Id of the student's own paper (the StudentExam id), sent as studentPaperId.
     */
    private int mStudentPaperId;

    private int mStudentId;
    /**
     * Created in onCreate and released in onDestroy.
     */
    private MediaPlayer mPlayer = null;
    private Button mBtnSignature;

    /**
     * Homework type from the launching intent, default 1; 0 makes the teacher comment read-only in
     * parse, and the value is forwarded to the detail screens.
     */
    private int mHomeworkType = 1;
    /**
     * Divider lines, each shown together with its row in parse.
     */
    private View mLineWrite;
    private View mLineSpoken;
    private View mLineExercise;
    private View mLineComposition;
    private View mLineRecite;
    private View mLineDictation;


    /**
     * Binds all views, then reads the StudentExam extra "student"; it must be present and carry an
     * exam paper, because the paper id and both other ids are read from it at once before the
     * request is sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workpaper);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleText.setText("作业报告");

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
        Intent intent = getIntent();
        // The extra comes back as a Serializable and is cast to the bean.
        StudentExam student = (StudentExam) intent.getExtras().get("student");
        // Defaults to 1 when the extra is missing, which leaves the teacher comment editable.
        mHomeworkType = intent.getExtras().getInt("homework_type", 1);
        findViewById(R.id.back_text).setOnClickListener(this);
        mPaperId = student.getExamPaperVo().getId();
        mStudentPaperId = student.getId();
        mStudentId = student.getStudentId();
        mPlayer = new MediaPlayer();
        mProgressDialog = new ProgressDialog(CorrectedHomeworkActivity.this);
        mProgressDialog.setMessage("正在缓冲");
        // Opened before the request is queued so it covers the whole round trip; initData's
        // success, error and JSONException paths each close it.
        DialogTools.showWaittingDialog(CorrectedHomeworkActivity.this);

        initData();
    }

    /**
     * Builds the envelope {millis, token, body} and queues a POST; success hands the reply to
     * parse, while a network error only closes the dialog and logs.
     */
    private void initData() {
        try {
            RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jobj = new JSONObject();
            jobj.put("millis", System.currentTimeMillis());
            jobj.put("token", StorageUtil.getInstance().getJsonToken(CorrectedHomeworkActivity.this));
            JSONObject jobjBody = new JSONObject();
            // Ids are sent as strings, e.g. 42 becomes "42".
            jobjBody.put("studentPaperId", "" + mStudentPaperId);
            jobjBody.put("paperId", "" + mPaperId);

            // body is stored as a JSON-encoded string, not a nested object, so the server receives
            // e.g. "body":"{\"studentPaperId\":\"42\",\"paperId\":\"7\"}".
            jobj.put("body", jobjBody.toString());

            System.out.println("CorrectHomeworkActivity body: " + jobjBody.toString());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://service.example/portal/services/exam/getExamPaperReport", jobj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Guarded close, since the shared waiting dialog may already be closed.
                    if (DialogTools.mWaittingDialog != null && DialogTools.mWaittingDialog.isShowing()) {
                        DialogTools.closeWaittingDialog();
                    }
                    // Volley delivers responses on the main thread, so parse can update views
                    // directly.
                    parse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (DialogTools.mWaittingDialog != null && DialogTools.mWaittingDialog.isShowing()) {
                        DialogTools.closeWaittingDialog();
                    }
                    Log.e("TAG", error.getMessage(), error);

                }
            }) {
                // Headers declaring a JSON request body and asking for a JSON reply.
                @Override
                public Map<String, String> getHeaders() {
                    Map headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            mQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            // Reached only if building the JSON fails; the request is never queued, so the dialog
            // must be closed here.
            if (DialogTools.mWaittingDialog != null && DialogTools.mWaittingDialog.isShowing()) {
                DialogTools.closeWaittingDialog();
            }
            e.printStackTrace();
        }
    }

    /**
     * Routes row taps to detail screens; request codes 16, 32 and 80 are matched in
     * onActivityResult, while recite and dictation use startActivity because no score comes back
     * from them.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_text:
                finish();
                break;
            case R.id.layout_write:

                if (mWriteQuestion != null) {
                    Intent writeIntent = new Intent(this, WorkpaperDetailActivity.class);
                    writeIntent.putExtra("question", mWriteQuestion);
                    // Writing and composition share request code 16; onActivityResult tells them
                    // apart by result code, 0 for writing and 1 for composition.
                    writeIntent.putExtra("type", 0);//书写
                    writeIntent.putExtra("homework_type", mHomeworkType);
                    startActivityForResult(writeIntent, 16);
                }
                break;
            case R.id.layout_exercise:
                // Opens only once the report has at least one question; the full question list is
                // passed, not just the objective ones.
                if (mQuestionList != null && mQuestionList.size() > 0) {
                    Intent exerciseIntent = new Intent(this, WorkpaperExerciseActivity.class);
                    // The cast selects the Serializable overload of putExtra.
                    exerciseIntent.putExtra("list", (Serializable) mQuestionList);
                    exerciseIntent.putExtra("homework_type", mHomeworkType);
                    startActivityForResult(exerciseIntent, 32);
                }
                break;
            case R.id.layout_spoken://口语
                if (mSpokenQuestion != null) {
                    Intent spokenIntent = new Intent(this, OralActivity.class);
                    spokenIntent.putExtra("question", mSpokenQuestion);
                    spokenIntent.putExtra("homework_type", mHomeworkType);
                    startActivityForResult(spokenIntent, 80);
                }
                break;
            case R.id.layout_recite://背诵

                Intent ReciteIntent = new Intent(this, WorkpaperDictationActivity.class);
                ReciteIntent.putExtra("question", mReciteQuestion);
                // The same type code parse matched ("mx" here, "tx" for dictation) tells the
                // shared screen which kind to show.
                ReciteIntent.putExtra("type", "mx");
                startActivity(ReciteIntent);

                break;
            case R.id.layout_dictation://听写

                Intent DictationIntent = new Intent(this, WorkpaperDictationActivity.class);
                DictationIntent.putExtra("question", mDictationQuestion);
                DictationIntent.putExtra("type", "tx");
                startActivity(DictationIntent);

                break;
            case R.id.layout_composition://作文
                if (mCompositionQuestion != null) {
                    Intent compositionIntent = new Intent(this, WorkpaperDetailActivity.class);
                    compositionIntent.putExtra("question", mCompositionQuestion);
                    compositionIntent.putExtra("type", 1);//作文
                    compositionIntent.putExtra("homework_type", mHomeworkType);
                    startActivityForResult(compositionIntent, 16);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Applies scores from detail screens: request 16 uses result 0 for writing and 1 for
     * composition, while 32 (exercise) and 80 (spoken) count only with result 260. A score of -1,
     * which is also what a missing extra yields, leaves both the ring and mList unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16) {//书写、作文
            switch (resultCode) {
                case 0:
                    if (data != null) {
                        // The writing score replaces the ring value outright.
                        mWriteScore = data.getIntExtra("write_score", -1);
                        if (mWriteScore != -1) {
                            if (mProgressWrite != null) {
                                mProgressWrite.setProgress(mWriteScore);
                            }
                            // The Score extra is optional; without it the ring still updates.
                            Score sco = (Score) data.getExtras().get("score");
                            if (sco != null) {
                                mList.add(sco);
                            }
                        }

                    }
                    break;
                case 1:
                    if (data != null) {
                        // The composition score also replaces its ring value.
                        mCompositionScore = data.getIntExtra("composition_score", -1);
                        if (mCompositionScore != -1) {
                            if (mProgressComposition != null) {
                                mProgressComposition.setProgress(mCompositionScore);
                            }
                            Score sco = (Score) data.getExtras().get("score");
                            if (sco != null) {
                                mList.add(sco);
                            }
                        }


                    }
                    break;
                default:
                    break;
            }
        } else if (requestCode == 32) {//习题
            if (resultCode == 260 && data != null) {
                mProblemsScore = data.getIntExtra("problems_score", -1);
                if (mProblemsScore != -1) {
                    if (mProgressExercise != null) {
                        // Exercise scores add to the current ring value instead of replacing it,
                        // e.g. a ring at 40 and problems_score 15 gives 55.
                        int score = mProgressExercise.getProgress() + mProblemsScore;
                        mProgressExercise.setProgress(score);
                    }
                    // The whole list is appended in one go; a missing list is ignored.
                    ArrayList<Score> list = (ArrayList<Score>) data.getExtras().get("score_list");//分数列表
                    if (list != null) {
                        mList.addAll(list);
                    }


                }

            }
        } else if (requestCode == 80) {//口语
            if (resultCode == 260 && data != null) {
                // The spoken score replaces the ring value, like writing.
                mSpokenScore = data.getIntExtra("spoken_score", -1);
                if (mSpokenScore != -1) {
                    if (mProgressSpoken != null) {
                        mProgressSpoken.setProgress(mSpokenScore);
                    }
                    Score sco = (Score) data.getExtras().get("score");
                    if (sco != null) {
                        mList.add(sco);
                    }
                }

            }
        }
    }

    /**
     * Releases the MediaPlayer before the activity is torn down; nulling the field keeps a second
     * release from happening.
     */
    @Override
    protected void onDestroy() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Handles the report reply. Any code other than "200" shows the server message and closes the
     * screen; on "200" the body must map to a Workpaper whose question list and student paper are
     * non-null.
     */
    private void parse(JSONObject response) {
        Log.d(TAG, "response -> " + response.toString());
        try {
            // Re-parsed from its string form; a JSONException here is caught below and leaves the
            // screen as it was.
            JSONObject jobj = new JSONObject(response.toString());
            // optString yields an empty string when code is absent, which falls to the error
            // branch.
            String code = jobj.optString("code");
            String message = jobj.optString("message");
            if (code.equals("200")) {
                String body = jobj.optString("body");
                Gson gson = new Gson();
                Type userType = new TypeToken<Workpaper>() {
                }.getType();
                Workpaper workpaper = gson.fromJson(body, userType);
                mQuestionList = workpaper.getQuestionList();
                // Each recognised kind shows its row and stores its question; if a kind appears
                // twice, the later question overwrites the field.
                for (int i = 0; i < mQuestionList.size(); i++) {
                    Question question = mQuestionList.get(i);
                    // Questions without a type are skipped.
                    if (question.getQuestionType() != null) {
                        String type = question.getQuestionType();
                        if (type.equals("sx")) {//书写
                            mLayoutWrite.setVisibility(View.VISIBLE);
                            mLineWrite.setVisibility(View.VISIBLE);
                            mLayoutProgressWrite.setVisibility(View.VISIBLE);
                            mWriteQuestion = question;

                        } else if (type.equals("ld")) {//口语
                            mLayoutSpoken.setVisibility(View.VISIBLE);
                            mLineSpoken.setVisibility(View.VISIBLE);
                            mLayoutProgressSpoken.setVisibility(View.VISIBLE);
                            mSpokenQuestion = question;

                        } else if (type.equals("dx")) {//单选
                            // Objective kinds (dx, dxs, pd, tk, yy, yd) only set the flag, since
                            // they share the single exercise row.
                            isExistExercise = true;
                        } else if (type.equals("dxs")) {//多选
                            isExistExercise = true;
                        } else if (type.equals("pd")) {//判断
                            isExistExercise = true;
                        } else if (type.equals("tk")) {//填空
                            isExistExercise = true;
                        } else if (type.equals("yy")) {//听力
                            isExistExercise = true;
                        } else if (type.equals("yd")) {//阅读
                            isExistExercise = true;
                        } else if (type.equals("zw")) {//写作
                            mLayoutComposition.setVisibility(View.VISIBLE);
                            mLineComposition.setVisibility(View.VISIBLE);
                            mLayoutProgressComposition.setVisibility(View.VISIBLE);
                            mCompositionQuestion = question;

                        } else if (type.equals("mx")) {
                            mLayoutRecite.setVisibility(View.VISIBLE);
                            mLineRecite.setVisibility(View.VISIBLE);
                            mLayoutProgressRecite.setVisibility(View.VISIBLE);
                            mReciteQuestion = question;

                        } else if (type.equals("tx")) {
                            mLayoutDictation.setVisibility(View.VISIBLE);
                            mLineDictation.setVisibility(View.VISIBLE);
                            mLayoutProgressDictation.setVisibility(View.VISIBLE);
                            mDictationQuestion = question;
                        }
                    }
                }
                // The exercise row is shown once after the loop if any objective kind was seen;
                // unrecognised type strings show nothing.
                if (isExistExercise) {
                    mLayoutExercise.setVisibility(View.VISIBLE);
                    mLineExercise.setVisibility(View.VISIBLE);
                    mLayoutProgressExercise.setVisibility(View.VISIBLE);
                }

                // Server scores are set on every ring, visible or not; negative values such as -1
                // are shown as 0.
                int sxScore = workpaper.getStudentExamPaper().getSxScore();
                if (sxScore >= 0) {
                    mProgressWrite.setProgress(sxScore);
                } else {
                    mProgressWrite.setProgress(0);
                }
                int lxScore = workpaper.getStudentExamPaper().getLxScore();
                if (lxScore >= 0) {
                    mProgressExercise.setProgress(lxScore);
                } else {
                    mProgressExercise.setProgress(0);
                }
                int ldScore = workpaper.getStudentExamPaper().getLdScore();
                if (ldScore >= 0) {
                    mProgressSpoken.setProgress(ldScore);
                } else {
                    mProgressSpoken.setProgress(0);
                }

                int mxScore = workpaper.getStudentExamPaper().getMxScore();
                if (mxScore >= 0) {
                    mProgressRecite.setProgress(mxScore);
                } else {
                    mProgressRecite.setProgress(0);
                }
                int zwScore = workpaper.getStudentExamPaper().getZwScore();
                if (zwScore >= 0) {
                    mProgressComposition.setProgress(zwScore);
                } else {
                    mProgressComposition.setProgress(0);
                }
                int txScore = workpaper.getStudentExamPaper().getTxScore();
                if (txScore >= 0) {
                    mProgressDictation.setProgress(txScore);
                } else {
                    mProgressDictation.setProgress(0);
                }
                // The total arrives as a string and is parsed, e.g. "87" gives 87, then clamped at
                // 0 like the section scores.
                int score = Integer.valueOf(workpaper.getStudentExamPaper().getScore());//总分
                if (score >= 0) {
                    mProgressScore.setProgress(score);
                } else {
                    mProgressScore.setProgress(0);
                }

                String signature = workpaper.getStudentExamPaper().getSignature();
                // A null or empty signature shows the fixed unsigned label instead.
                if (!TextUtils.isEmpty(signature)) {
                    mBtnSignature.setText(signature);
                } else {
                    mBtnSignature.setText("未签名");
                }

                // homework_type 0 makes the teacher comment read-only; any other value keeps it
                // editable.
                if(mHomeworkType==0){
                    mEditTeacherComment.setEnabled(false);
                }else{
                    mEditTeacherComment.setEnabled(true);
                }
                // Existing teacher and parent remarks are loaded for display, the teacher's into
                // the editable field.
                mEditTeacherComment.setText(workpaper.getStudentExamPaper().getRemark());
                mTvParentsComment.setText(workpaper.getStudentExamPaper().getParentRemark());
            } else {
                // Non-200 reply: the server message is shown and the screen closes.
                ToastUtils.showShort(CorrectedHomeworkActivity.this, message);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
