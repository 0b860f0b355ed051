/*
 * Shows one student's homework report. onCreate reads a StudentExam from the launching intent and
 * initData posts its two ids to the report service. parse then fills the score rings and comment
 * boxes, and it shows the writing, spoken and exercise sections that the reply contains. parse
 * also stores the question list, the writing question and the spoken question, which onClick later
 * reads to open detail screens or queue audio. For the "parent" role, parse unlocks the comment
 * box and the signature button, and updateRemark posts that comment and the user's nickname back.
 * Audio goes through mHandler to play, which reuses a single MediaPlayer that onDestroy releases.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import com.pribelio.ebag.teacher.activity.WorkpaperDetailActivity;
import com.pribelio.ebag.teacher.activity.WorkpaperExerciseActivity;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.bean.StudentExam;
import com.pribelio.ebag.teacher.bean.UserEntity;
import com.pribelio.ebag.teacher.bean.Workpaper;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.DialogTools;
import com.pribelio.ebag.teacher.widget.RoundProgressBar;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业报告
 */
public class WorkpaperActivity extends Activity implements View.OnClickListener {
    private String TAG = WorkpaperActivity.class.getSimpleName();
    private TextView mTitleText;
    private RoundProgressBar mProgressScore;//综合成绩
    private RoundProgressBar mProgressWrite;//笔顺
    private RoundProgressBar mProgressExercise;//练习
    private RoundProgressBar mProgressSpoken;//口语
    private EditText mEditTeacherComment;
    private TextView mTvParentsComment;
    private RelativeLayout mLayoutWrite;
    private RelativeLayout mLayoutSpoken;
    private RelativeLayout mLayoutExercise;
    private Button mBtnWrite;
    private TextView mTvSpoken;
    private View mLineWrite;
    private View mLineSpoken;
    private View mLineExercise;

    private Button mBtnSignature;

    /**
     * Both ids are taken from the StudentExam in onCreate; initData sends both, while updateRemark
     * sends only mStudentPaperId.
     */
    private int mPaperId;
    private int mStudentPaperId;
    private ProgressDialog mProgressDialog;

    /**
     * Read from the "key_role" extra; parse compares it with "parent" to decide whether the
     * comment box and the signature button become usable.
     */
    private String mRoleCode;
    /**
     * Starts empty, so the signature sent by updateRemark is "" when no stored UserEntity exists.
     */
    private String mNickName = "";

    /**
     * The whole question list from the report, set by parse and handed unfiltered to the exercise
     * screen.
     */
    private List<Question> mQuestionList;
    /**
     * Each stays null until parse meets a question of type "sx" or "ld"; if several match, the
     * last one in the list wins because each match overwrites the field.
     */
    private Question mWriteQuestion, mSpokenQuestion;
    /**
     * Set by parse when any question has one of the objective types; it is never reset, which is
     * fine because parse runs once per activity instance.
     */
    private boolean isExistExercise = false;

    /**
     * Created in onCreate, reset and reused for every playback, and released and nulled in
     * onDestroy.
     */
    private MediaPlayer mPlayer = null;
    /**
     * Bound to the main looper because it is built on the main thread, so play runs on the main
     * thread after onClick returns; msg.obj carries the audio path.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 0 is handled; any other message is ignored.
            switch (msg.what) {
                case 0:
                    String path = (String) msg.obj;
                    play(path);
                    break;
            }
        }
    };

    /**
     * Binds the views, keeps the comment box and signature button disabled until parse knows the
     * role, and reads the extras. It then builds the player and the buffering dialog, shows the
     * waiting dialog and starts the report request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workpaper);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleText.setText("作业报告");

        mProgressScore = (RoundProgressBar) findViewById(R.id.progress_score);
        mProgressWrite = (RoundProgressBar) findViewById(R.id.progress_write);
        mProgressExercise = (RoundProgressBar) findViewById(R.id.progress_exercise);
        mProgressSpoken = (RoundProgressBar) findViewById(R.id.progress_spoken);
        mEditTeacherComment = (EditText) findViewById(R.id.edit_teacher_comment);
        mTvParentsComment = (TextView) findViewById(R.id.tv_parents_comment);
        mLayoutWrite = (RelativeLayout) findViewById(R.id.layout_write);
        mLayoutSpoken = (RelativeLayout) findViewById(R.id.layout_spoken);
        mLayoutExercise = (RelativeLayout) findViewById(R.id.layout_exercise);
        mBtnWrite = (Button) findViewById(R.id.btn_write);
        mTvSpoken = (TextView) findViewById(R.id.tv_spoken);
        mLineWrite = findViewById(R.id.line_write);
        mLineSpoken = findViewById(R.id.line_spoken);
        mLineExercise = findViewById(R.id.line_exercise);

        mBtnWrite.setOnClickListener(this);
        mTvSpoken.setOnClickListener(this);
        findViewById(R.id.btn_exercise).setOnClickListener(this);

        mEditTeacherComment.setEnabled(false);

        mBtnSignature = (Button) findViewById(R.id.btn_signature);
        mBtnSignature.setEnabled(false);

        Intent intent = getIntent();
        // The "list" extra holds a single StudentExam; getExtras() must be non-null here or the
        // cast line throws.
        StudentExam studentExam = (StudentExam) intent.getExtras().get("list");
        mRoleCode = intent.getStringExtra("key_role");

        findViewById(R.id.back_text).setOnClickListener(this);
        mBtnSignature.setOnClickListener(this);

        // The paper id comes from the nested exam paper, while the student paper id is the
        // StudentExam's own id.
        mPaperId = studentExam.getExamPaperVo().getId();
        mStudentPaperId = studentExam.getId();

        mPlayer = new MediaPlayer();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("正在缓冲");

        // Whichever of initData's callbacks or its catch block runs closes this dialog.
        DialogTools.showWaittingDialog(this);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message, so no queued play request reaches the player
        // after it has been released.
        mHandler.removeCallbacksAndMessages(null);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Builds an envelope holding "millis", "token" and "body", where body is the inner object
     * serialized to a string rather than nested, e.g. "{\"studentPaperId\":12,\"paperId\":5}". It
     * posts the envelope on the shared Volley queue; Volley calls the listeners on the main
     * thread, so parse can touch views directly.
     */
    private void initData() {
        try {
            final RequestQueue mRequestQueue = CloudBagApplication.getInstance().getRequestQueue();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
            JSONObject json = new JSONObject();
            json.put("studentPaperId", mStudentPaperId);
            json.put("paperId", mPaperId);
            jsonObject.put("body", json.toString());
            System.out.println("WorkpaperActivity body: " + json.toString());

            JsonRequest<JSONObject> objectJsonRequest = new JsonObjectRequest(
                    Request.Method.POST, "https://portal.example/ebag-portal/services/exam/getExamPaperReport", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The waiting dialog is closed before parsing, so it goes away even if
                            // parse shows a toast and finishes.
                            if (DialogTools.mWaittingDialog != null && DialogTools.mWaittingDialog.isShowing()) {
                                DialogTools.closeWaittingDialog();
                            }
                            parse(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the dialog is closed and the error only logged; the optional
                    // sections stay hidden and the scores keep their layout defaults.
                    Log.e("TAG", error.getMessage(), error);
                    if (DialogTools.mWaittingDialog != null && DialogTools.mWaittingDialog.isShowing()) {
                        DialogTools.closeWaittingDialog();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            mRequestQueue.add(objectJsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            if (DialogTools.mWaittingDialog != null && DialogTools.mWaittingDialog.isShowing()) {
                DialogTools.closeWaittingDialog();
            }
        }
    }

    /**
     * Every branch that opens a screen or plays audio first checks data that parse fills, so taps
     * made before the report arrives do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_text:
                finish();
                break;
            case R.id.btn_signature:
                updateRemark();
                break;
            case R.id.btn_write:
                if (mWriteQuestion != null) {
                    Intent write = new Intent(this, WorkpaperDetailActivity.class);
                    write.putExtra("question", mWriteQuestion);
                    // The question goes with a "type" value of 0 to the detail screen.
                    write.putExtra("type", 0);
                    startActivity(write);
                }
                break;
            case R.id.btn_exercise:
                if (mQuestionList != null && mQuestionList.size() > 0) {
                    Intent exercise = new Intent(this, WorkpaperExerciseActivity.class);
                    // The cast relies on the runtime list being Serializable so that it can travel
                    // as an intent extra.
                    exercise.putExtra("list", (Serializable) mQuestionList);
                    startActivity(exercise);
                }
                break;
            case R.id.tv_spoken:
                if (mSpokenQuestion != null) {
                    // Disabled to block repeat taps while audio loads; play re-enables it once the
                    // audio is prepared or fails.
                    mTvSpoken.setEnabled(false);
                    // The student's answer for a spoken question holds the audio location handed
                    // to MediaPlayer.setDataSource.
                    String path = mSpokenQuestion.getStudentAnswer();
                    Message msg = new Message();
                    msg.obj = path;
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Plays one clip from the start: it shows the buffering dialog, resets the player and prepares
     * asynchronously. The dialog and the spoken button are restored once the clip is prepared, the
     * player reports an error or setDataSource throws.
     */
    private void play(String path) {
        try {
            mProgressDialog.show();
            // reset returns the player to the idle state, which setDataSource requires even after
            // an earlier clip has prepared or played.
            mPlayer.reset();
            // Strips one leading double quote, e.g. "\"a.mp3" becomes "a.mp3"; a trailing quote,
            // if present, is left in place.
            if (path.startsWith("\"")) {
                path = path.substring(1, path.length());
            }
            mPlayer.setDataSource(path);
            // prepareAsync returns at once, and its callbacks arrive through this thread's looper,
            // so the listeners set below in this same call are in place before any of them fires.
            mPlayer.prepareAsync();
            mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    // Buffering progress is only logged, and only below 100 percent.
                    if (percent < 100) {
                        Log.e(TAG, percent + "");
                    }
                }
            });

            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mProgressDialog.dismiss();
                    mTvSpoken.setEnabled(true);
                    mp.start();
                    Log.e(TAG, "开始播放");
                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e(TAG, "播放失败");
                    mProgressDialog.dismiss();
                    mTvSpoken.setEnabled(true);
                    ToastUtils.showShort(WorkpaperActivity.this, "播放失败");
                    // Returning true marks the error as handled, so the player does not also
                    // report completion.
                    return true;
                }
            });
        } catch (IOException e) {
            // Reached when setDataSource fails, before any listener could fire, so the cleanup is
            // repeated here.
            Log.e(TAG, "播放失败");
            mProgressDialog.dismiss();
            mTvSpoken.setEnabled(true);
            ToastUtils.showShort(this, "播放失败");
        }
    }

    /**
     * Shows the waiting dialog and takes the nickname from the stored UserEntity. It then posts
     * the student paper id, the comment box text as "parentRemark" and the nickname as
     * "signature", using the same envelope format as initData.
     */
    private void updateRemark() {
        DialogTools.showWaittingDialog(this);
        try {
            UserEntity entity = StorageUtil.getInstance().getUserEntity(this);
            if (entity != null) {
                mNickName = entity.getNickName();
            }

            final RequestQueue mRequestQueue = CloudBagApplication.getInstance().getRequestQueue();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
            JSONObject json = new JSONObject();
            json.put("studentPaperId", mStudentPaperId);
            // Whatever is in the comment box is sent, and only the parent role can edit it; parse
            // filled this box from getRemark, not from getParentRemark.
            json.put("parentRemark", mEditTeacherComment.getText().toString());
            json.put("signature", mNickName);
            jsonObject.put("body", json.toString());
            System.out.println("body: " + json.toString());

            JsonRequest<JSONObject> objectJsonRequest = new JsonObjectRequest(
                    Request.Method.POST, "https://portal.example/ebag-portal//services/exam/updateParentRemark", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (DialogTools.mWaittingDialog != null && DialogTools.mWaittingDialog.isShowing()) {
                                DialogTools.closeWaittingDialog();
                            }
                            Log.d(TAG, "response -> " + response.toString());
                            try {
                                JSONObject json = new JSONObject(response.toString());
                                String code = json.optString("code");
                                String message = json.optString("message");
                                // optString yields "" when "code" is missing, so such replies fall
                                // to the else branch. On success the button shows the nickname and
                                // is disabled, which prevents signing twice from this screen.
                                if (code.equals("200")) {
                                    mBtnSignature.setText(mNickName);
                                    ToastUtils.showShort(WorkpaperActivity.this, "签名完成");
                                    mBtnSignature.setEnabled(false);
                                } else {
                                    // message is "" if the reply has no "message" key, giving an
                                    // empty toast.
                                    ToastUtils.showShort(WorkpaperActivity.this, message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network failure the button stays enabled, so the parent can try again.
                    Log.e("TAG", error.getMessage(), error);
                    if (DialogTools.mWaittingDialog != null && DialogTools.mWaittingDialog.isShowing()) {
                        DialogTools.closeWaittingDialog();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            mRequestQueue.add(objectJsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            if (DialogTools.mWaittingDialog != null && DialogTools.mWaittingDialog.isShowing()) {
                DialogTools.closeWaittingDialog();
            }
        }
    }

    /**
     * Decodes the report and shows it; a code other than "200" shows the server message and closes
     * the screen.
     */
    private void parse(JSONObject response) {
        Log.d(TAG, "WorkpaperActivity response -> " + response.toString());
        try {
            // Re-parses the response text; optString returns "" for missing keys instead of
            // throwing.
            JSONObject json = new JSONObject(response.toString());
            String code = json.optString("code");
            String message = json.optString("message");

            if (code.equals("200")) {
                // body is itself a JSON string, which Gson decodes into a Workpaper.
                String body = json.optString("body");
                Gson gson = new Gson();
                Type type = new TypeToken<Workpaper>() {
                }.getType();
                Workpaper workpaper = gson.fromJson(body, type);

                mQuestionList = workpaper.getQuestionList();
                // Questions with a null type or a type not listed here are skipped without
                // changing the layout.
                for (int i = 0; i < mQuestionList.size(); i++) {
                    Question question = mQuestionList.get(i);
                    if (question.getQuestionType() != null) {
                        String questionType = question.getQuestionType();
                        if (questionType.equals("sx")) {//书写题
                            mLayoutWrite.setVisibility(View.VISIBLE);
                            mLineWrite.setVisibility(View.VISIBLE);
                            mWriteQuestion = question;
                        } else if (questionType.equals("ld")) {//口语题
                            mLayoutSpoken.setVisibility(View.VISIBLE);
                            mLineSpoken.setVisibility(View.VISIBLE);
                            mSpokenQuestion = question;
                        } else if (questionType.equals("dx")) {//单选题
                            isExistExercise = true;
                        } else if (questionType.equals("dxs")) {//多选题
                            isExistExercise = true;
                        } else if (questionType.equals("pd")) {//判断题
                            isExistExercise = true;
                        } else if (questionType.equals("tk")) {//填空题
                            isExistExercise = true;
                        } else if (questionType.equals("yy")) {
                            isExistExercise = true;
                        } else if (questionType.equals("zw")) {
                            isExistExercise = true;
                        }
                    }
                }
                // The exercise section appears only if at least one objective question exists;
                // otherwise it keeps its layout visibility.
                if (isExistExercise) {
                    mLayoutExercise.setVisibility(View.VISIBLE);
                    mLineExercise.setVisibility(View.VISIBLE);
                }

                // Each sub-score below 0 is drawn as 0.
                int writeScore = workpaper.getSxScore();
                if (writeScore >= 0) {
                    mProgressWrite.setProgress(writeScore);
                } else {
                    mProgressWrite.setProgress(0);
                }
                int exerciseScore = workpaper.getLxScore();
                if (exerciseScore >= 0) {
                    mProgressExercise.setProgress(exerciseScore);
                } else {
                    mProgressExercise.setProgress(0);
                }
                int spokenScore = workpaper.getLdScore();
                if (spokenScore >= 0) {
                    mProgressSpoken.setProgress(spokenScore);
                } else {
                    mProgressSpoken.setProgress(0);
                }

                // Each term is clamped at 0 before adding, e.g. write 30, exercise -1 and spoken
                // 40 give 30 + 0 + 40 = 70.
                int score = Math.max(writeScore, 0) + Math.max(exerciseScore, 0) + Math.max(spokenScore, 0);
                if (score >= 0) {
                    mProgressScore.setProgress(score);
                } else {
                    mProgressScore.setProgress(0);
                }

                // A stored signature is shown on a button that stays disabled; without one, only
                // the parent role gets an enabled "签名" button, and any other role keeps the
                // layout's text on a disabled button.
                String signature = workpaper.getSignature();
                if (!TextUtils.isEmpty(signature)) {
                    mBtnSignature.setText(signature);
                } else if (mRoleCode.equals("parent")) {
                    mBtnSignature.setText("签名");
                    mBtnSignature.setEnabled(true);
                }

                // The box shows the teacher's remark but stays read-only unless the role is
                // "parent".
                mEditTeacherComment.setText(workpaper.getRemark());
                if (mRoleCode.equals("parent")) {
                    mEditTeacherComment.setEnabled(true);
                }
                mTvParentsComment.setText(workpaper.getParentRemark());
            } else {
                // The server's message is shown as a toast and the activity closes, since there is
                // no report to display.
                ToastUtils.showShort(this, message);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
