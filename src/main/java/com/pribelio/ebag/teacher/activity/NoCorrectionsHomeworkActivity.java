/*
 * Shows one student's paper result for a teacher in one of two modes set by the "homework_type"
 * extra: 1 lets the teacher score and comment, 0 is a read-only report. onCreate reads the
 * StudentExam extra and picks the request URL for the mode, then initData posts the paper ids and
 * parse keeps the returned Workpaper. In mode 0, parse also fills the rings and comments. The
 * detail button opens ExamPaperActivity. In mode 1, scores it returns are added to mList and the
 * rings are recomputed. submit posts mList with the teacher comment, and parseSubmit closes the
 * screen on code "200".
 */
package com.pribelio.ebag.teacher.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.ebag.libary.PopupWindowCommon;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.NoSwipeBaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.learn.ExamPaperActivity;
import com.pribelio.ebag.teacher.bean.ErrorQuestion;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.bean.Score;
import com.pribelio.ebag.teacher.bean.StudentExam;
import com.pribelio.ebag.teacher.bean.Workpaper;
import com.pribelio.ebag.teacher.log.LogApi;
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
 * Implements OnClickListener so a single onClick, switching on the view id, serves the back text,
 * finish text, both buttons and the three preset comments.
 */
public class NoCorrectionsHomeworkActivity extends NoSwipeBaseActivity implements View.OnClickListener {

    private TextView mTitleText;
    private RoundProgressBar mProgressScore;
    private RoundProgressBar mProgressError;
    private EditText mEditTeacherComment;
    private Button mBtnError;
    private Button mBtnDetail;
    /**
     * Mode flag: 1 is correcting (preset comments, finish button, score entry), 0 is report only;
     * onCreate falls back to 1 when the extra is missing.
     */
    private int mHomeworkType = 1;
    private String TAG = NoCorrectionsHomeworkActivity.class.getSimpleName();
    /**
     * These three ids come from the StudentExam extra and are sent as decimal strings in every
     * request body.
     */
    private int mPaperId;
    private int mStudentId;
    private int mStudentPaperId;
    private TextView mTv_comment_1;
    private TextView mTv_comment_3;
    private TextView mTv_comment_5;
    private List<Question> mQuestionList;
    private GoogleApiClient client;
    /**
     * Scores collected from ExamPaperActivity; every result 260 in mode 1 appends, so entries can
     * repeat, and submit keeps the last score per id because JSONObject.put replaces an existing
     * key.
     */
    private ArrayList<Score> mList = new ArrayList<>();
    private List<ErrorQuestion> mErrorQuestionList;
    /**
     * Null until parse succeeds; onActivityResult stops after collecting scores while it is still
     * null.
     */
    private Workpaper mWorkpaper;
    private TextView mTvParentsComment;
    private Button mBtnSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_corrections_homework);
        mTitleText = (TextView) findViewById(R.id.title_text);

        mTitleText.setText("考试报告");
        mProgressScore = (RoundProgressBar) findViewById(R.id.progress_score);
        mProgressError = (RoundProgressBar) findViewById(R.id.progress_error);
        mTvParentsComment = (TextView) findViewById(R.id.tv_parents_comment);//家长评语
        mEditTeacherComment = (EditText) findViewById(R.id.edit_teacher_comment);//老师评语
        mBtnError = (Button) findViewById(R.id.btn_error);//订正 错题详情
        mBtnDetail = (Button) findViewById(R.id.btn_detail);//查看详情
        mBtnSignature = (Button) findViewById(R.id.btn_signature);//家长签名

        mBtnError.setOnClickListener(this);
        mBtnDetail.setOnClickListener(this);

        mTv_comment_1 = (TextView) findViewById(R.id.tv_comment_1);
        mTv_comment_3 = (TextView) findViewById(R.id.tv_comment_3);
        mTv_comment_5 = (TextView) findViewById(R.id.tv_comment_5);
        mTv_comment_1.setOnClickListener(this);
        mTv_comment_3.setOnClickListener(this);
        mTv_comment_5.setOnClickListener(this);

        Intent intent = getIntent();
        // The caller must put a StudentExam under "student", since its paper and student ids are
        // read below without a check.
        StudentExam studentExam = (StudentExam) intent.getExtras().get("student");
        mHomeworkType = intent.getExtras().getInt("homework_type", 1);
        TextView tvRelease = (TextView) findViewById(R.id.tv_release);
        // Correcting mode shows the finish text and hides the progress area until scores come back
        // from the detail screen.
        if (mHomeworkType == 1) {
            tvRelease.setVisibility(View.VISIBLE);
            findViewById(R.id.progress).setVisibility(View.GONE);
            mUrl = "https://www.school-portal.example/ebag-portal//services/exam/getQuestionByPaperIdForCorrect";//纠错
        } else {
            // Report mode makes the teacher comment read-only and hides the preset comment
            // choices.
            tvRelease.setVisibility(View.GONE);
            mUrl = "https://www.school-portal.example/ebag-portal//services/exam/getExamPaperReport";
            mEditTeacherComment.setEnabled(false);
            mTv_comment_1.setVisibility(View.GONE);
            mTv_comment_3.setVisibility(View.GONE);
            mTv_comment_5.setVisibility(View.GONE);
        }
        tvRelease.setText("完成");
        // The listener is set in both modes, but in mode 0 the view is hidden so it cannot be
        // tapped.
        tvRelease.setOnClickListener(this);
        findViewById(R.id.back_text).setOnClickListener(this);
        // The ids must be set before initData, which puts them into the request body.
        mPaperId = studentExam.getExamPaperVo().getId();
        mStudentPaperId = studentExam.getId();
        mStudentId = studentExam.getStudentId();
        // The dialog is closed by either Volley listener in initData or by its JSONException
        // branch.
        DialogTools.showWaittingDialog(this);
        initData();
        // Built here and connected in onStart, so onStart must run after onCreate.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }

    /**
     * Assigned in onCreate before initData reads it; it depends only on the mode.
     */
    private String mUrl = null;

    private void initData() {
        try {
            RequestQueue queue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject = new JSONObject();

            // Envelope holds millis, token and the body; the body is added as a JSON text string,
            // not as a nested object.
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
            JSONObject body = new JSONObject();
            body.put("studentPaperId", mStudentPaperId + "");
            body.put("paperId", mPaperId + "");
            // Only report mode sends type "1"; correcting mode sends just the two ids.
            if (mHomeworkType == 0) {//考试报告
                body.put("type", "1");
            }
            jsonObject.put("body", body.toString());
            Log.e(TAG + "request: ", body.toString());

            // Volley calls these listeners on the main thread, which lets parse update views
            // directly.
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, mUrl, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (DialogTools.mWaittingDialog != null && DialogTools.mWaittingDialog.isShowing()) {
                        DialogTools.closeWaittingDialog();
                    }
                    parse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the dialog is closed and nothing else happens, so the screen
                    // stays without data.
                    Log.e("TAG", error.getMessage(), error);
                    if (DialogTools.mWaittingDialog != null && DialogTools.mWaittingDialog.isShowing()) {
                        DialogTools.closeWaittingDialog();
                    }
                }
            }) {

                // Both requests override getHeaders to send and accept JSON.
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }

            };

            queue.add(jsonRequest);
        } catch (JSONException e) {
            if (DialogTools.mWaittingDialog != null && DialogTools.mWaittingDialog.isShowing()) {
                DialogTools.closeWaittingDialog();
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_text:
                finish();
                break;
            case R.id.tv_release:
                // Asks for confirmation first; only the left button calls submit, the right one
                // does nothing.
                PopupWindowCommon popup = new PopupWindowCommon(getApplicationContext());
                popup.setContentText("是否确认提交");
                popup.setButtonText("提交", "取消");
                popup.setOnPopuListner(new PopupWindowCommon.OnPopuClickListener() {
                    @Override
                    public void onLeftClick(View v) {
                        submit();
                    }

                    @Override
                    public void onRightClick(View v) {

                    }
                });
                popup.show(v);
                break;
            case R.id.btn_detail:
                // Request code 16 is the one onActivityResult checks for.
                Intent intent = new Intent(this, ExamPaperActivity.class);
                intent.putExtra("homework_type", mHomeworkType);
                if (mHomeworkType == 0) {
                    intent.putExtra("mark", "mark");
                }
                // Before parse has run the list is null, and the detail screen then gets no
                // "questionList" extra.
                if (mQuestionList != null) {
                    intent.putExtra("questionList", (Serializable) mQuestionList);
                }
                startActivityForResult(intent, 16);
                break;
            case R.id.tv_comment_1:
                // Each preset copies its own label text into the comment field, replacing what was
                // typed.
                mEditTeacherComment.setText(mTv_comment_1.getText());
                break;

            case R.id.tv_comment_3:
                mEditTeacherComment.setText(mTv_comment_3.getText());
                break;
            case R.id.tv_comment_5:
                mEditTeacherComment.setText(mTv_comment_5.getText());
                break;
        }
    }

    /**
     * Unlike initData, no wait dialog is shown; the outcome is reported only by toast.
     */
    private void submit() {
        try {
            RequestQueue queue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
            jsonObject.put("millis", System.currentTimeMillis());

            JSONObject body = new JSONObject();
            body.put("studentPaperId", mStudentPaperId + "");
            body.put("paperId", mPaperId + "");
            body.put("studentId", mStudentId + "");
            body.put("remark", mEditTeacherComment.getText().toString().toString());
            JSONObject jsonObjectResult = new JSONObject();
            // Builds correctResult as id to score strings; e.g. scores {id 12, 3} and {id 15, 0}
            // give {"12":"3","15":"0"}, sent as text.
            for (int i = 0; i < mList.size(); i++) {
                Score s = mList.get(i);
                jsonObjectResult.put(s.getId() + "", s.getScore() + "");
            }
            body.put("correctResult", jsonObjectResult.toString());
            // Type is always "1" here, whatever the mode.
            body.put("type", "1");
            jsonObject.put("body", body.toString());
            System.out.println("jsonObject: " + body.toString());
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://www.school-portal.example/ebag-portal//services/exam/correctStudentPaper", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    parseSubmit(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("TAG", error.getMessage(), error);
                    // On failure the screen stays open with the comment and mList intact, so the
                    // teacher can submit again.
                    ToastUtils.showShort(NoCorrectionsHomeworkActivity.this, "提交失败");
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
            queue.add(jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * optString yields "" for a missing key, so a response without "code" goes to the else branch
     * and may toast an empty message.
     */
    private void parseSubmit(JSONObject response) {
        Log.d(TAG, "response -> " + response.toString());
        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("message");
            if (code.equals("200")) {
                ToastUtils.showShort(this, "保存成功");
                // Closing only on success keeps the entered data on screen when the server refuses
                // it.
                finish();
            } else {
                ToastUtils.showShort(this, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 16 with result 260 is handled; any other code, including a cancel, leaves
        // the screen unchanged.
        if (requestCode == 16) {
            switch (resultCode) {
                case 260:
                    if (mHomeworkType == 0) {//考试报告: the paper was only shown, its scores stand
                        break;
                    }
                    int totalScore = 0;
                    int errorCount = 0;
                    int fullScore = 0;
                    // The detail screen must return an ArrayList of Score under "score_list"; the
                    // raw cast is not checked.
                    ArrayList<Score> item = (ArrayList) data.getExtras().get("score_list");
                    if (item != null) {
                        mList.addAll(item);
                        for (int i = 0; i < item.size(); i++) {
                            int s = item.get(i).getScore();
                            // A score of 0 counts the question as an error; any other value, even
                            // a partial score, does not.
                            if (item.get(i).getScore() == 0) {
                                errorCount++;
                            }
                            totalScore = totalScore + s;
                        }
                    }

                    if (mWorkpaper == null) {
                        break;
                    }
                    // Adds all question scores to fullScore and the student score of type dx, dxs,
                    // pd and tk questions to the totals. E.g. returned scores 5 and 0, plus a dx
                    // question worth 2 with student score 2 and another worth 5, give fullScore 7,
                    // totalScore 7, errorCount 1.
                    List<Question> quList = mWorkpaper.getQuestionList();
                    for (int i = 0; i < quList.size(); i++) {
                        Question question = quList.get(i);
                        String questionType = question.getQuestionType();
                        fullScore = fullScore + question.getScore();
                        if (questionType.equals("dx")
                                || questionType.equals("dxs")
                                || questionType.equals("pd")
                                || questionType.equals("tk")) {
                            int score = quList.get(i).getStudentScore();
                            if (score == 0) {
                                errorCount++;
                            }
                            totalScore = totalScore + score;
                        }
                    }
                    // The error ring's maximum is the number of questions in the paper.
                    mProgressError.setMax(quList.size());
                    mProgressError.setProgress(errorCount);
                    mProgressError.setTitle(String.valueOf(errorCount));
                    mProgressScore.setMax(fullScore);
                    mProgressScore.setProgress(totalScore);
                    mProgressScore.setTitle(String.valueOf(totalScore));
                    mBtnError.setText(String.valueOf(errorCount));
                    // Shows the progress area hidden in onCreate for correcting mode.
                    findViewById(R.id.progress).setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Type 0 here relies on getStudentExamPaper() returning an object whose counts are numeric
     * strings for Integer.parseInt.
     */
    private void parse(JSONObject response) {
        Log.d(TAG, "response -> " + response.toString());
        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("message");
            if (code.equals("200")) {
                // The body arrives as a JSON text string and Gson maps it into a Workpaper.
                String body = jsonObject.optString("body");
                Gson gson = new Gson();
                Type type = new TypeToken<Workpaper>() {
                }.getType();
                mWorkpaper = gson.fromJson(body, type);
                int errorCount = 0;

                if (mHomeworkType == 0) {
                    errorCount = Integer.parseInt(mWorkpaper.getStudentExamPaper().getErrorQuestionCount());
                    // With no errors only the progress is reset; the ring's maximum and title are
                    // not set.
                    if (errorCount > 0) {
                        mProgressError.setMax(mWorkpaper.getQuestionList().size());
                        mProgressError.setProgress(errorCount);
                        mProgressError.setTitle("" + errorCount);
                    } else {
                        mProgressError.setProgress(0);
                    }

                    int totalScore = Integer.parseInt(mWorkpaper.getStudentExamPaper().getScore());
                    mProgressScore.setProgress(totalScore);
                }

                // In correcting mode errorCount is still 0 here, so the button shows 0 until
                // scores return from the detail screen.
                mBtnError.setText("" + errorCount);
                // This list is passed to ExamPaperActivity by the detail button.
                mQuestionList = mWorkpaper.getQuestionList();
                mErrorQuestionList = mWorkpaper.getErrorQuestionList();
                //批改
                if (mHomeworkType == 0) {
                    //备注家长签名
                    String signature = mWorkpaper.getStudentExamPaper().getSignature();
                    LogApi.d(TAG, "家长签名" + signature);
                    // An empty or null signature shows the placeholder text instead.
                    if (!TextUtils.isEmpty(signature)) {
                        mBtnSignature.setText(signature);
                    } else {
                        mBtnSignature.setText("未签名");
                    }
                    //备注 家长评语
                    String parentRemark = mWorkpaper.getStudentExamPaper().getParentRemark();
                    //老师评语
                    String remark = mWorkpaper.getStudentExamPaper().getRemark();
                    LogApi.d(TAG, "家长评语" + parentRemark);
                    // A null remark leaves the comment field as it is.
                    if (remark != null) {
                        mEditTeacherComment.setText(remark);
                    }
                    if (parentRemark != null) {
                        mTvParentsComment.setText(parentRemark);
                    }
                }

            } else {
                // Any code other than "200" shows the server message and closes the screen.
                ToastUtils.showShort(this, message);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects the client built in onCreate before the view action starts.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "NoCorrectionsHomework Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.pribelio.ebag.teacher/http/host/path")
        );
        // The same action is built again in onStop so end matches this start.
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "NoCorrectionsHomework Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.pribelio.ebag.teacher/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        // Disconnects only after end has been sent over the connected client.
        client.disconnect();
    }


}
