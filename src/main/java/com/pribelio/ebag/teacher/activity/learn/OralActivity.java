/*
 * Plays a student's recorded answer to a reading assignment and lets the teacher score it.
 * onCreate reads the Question from the intent extras and shows either a scoring button or, when a
 * question is present, the student's existing score. Tapping the record image posts message 0 to
 * mHandler, which calls play to prepare the MediaPlayer asynchronously. Once prepared, playback
 * starts and message 1 ticks once a second to advance the minute and second labels. The score
 * dialog returns the score to the caller through setResult, and onDestroy cancels the tick and
 * releases the player.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.bean.Score;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.widget.MaterialDialog;

import java.io.IOException;

public class OralActivity extends Activity implements View.OnClickListener {
    public static final String TAG = OralActivity.class.getSimpleName();
    private ImageView record_img;
    private TextView minute_text;
    private TextView second_text;
    private TextView back_text;
    /**
     * Seconds of playback counted by updateView; it is only ever incremented, so the display keeps
     * counting across replays.
     */
    private long timeusedinsec;
    private boolean isStop = false;
    /**
     * Set when playback starts in onPrepared and cleared only when a tap on the record image stops
     * it; onDestroy uses it to decide whether to call stop.
     */
    private boolean isPlay = false;
    private MediaPlayer mPlayer = null;
    private TextView mTitleText;
    private TextView mHomeworkText;
    private Question mSpokenQuestion;
    private TextView mTv_smark;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oral);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleText.setText("朗读作业");
        record_img = (ImageView) findViewById(R.id.record_img);
        minute_text = (TextView) findViewById(R.id.minute_text);
        second_text = (TextView) findViewById(R.id.second_text);
        back_text = (TextView) findViewById(R.id.back_text);
        record_img.setOnClickListener(this);
        back_text.setOnClickListener(this);
        mPlayer = new MediaPlayer();

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("正在缓冲");

        mHomeworkText = (TextView) findViewById(R.id.homework_text);
        mTv_smark = (TextView) findViewById(R.id.tv_release);
        Intent intent = getIntent();
        // Reads through getExtras, so the intent must carry extras; the Question itself may still
        // be null.
        mSpokenQuestion = (Question) intent.getExtras().get("question");
        // homework_type 1 turns tv_release into a clickable scoring button; any other value,
        // including the default 0 when the extra is absent, shows the student's score as plain
        // text.
        if (intent.getIntExtra("homework_type", 0) == 1) {//匹配老师是否给朗读作业打分
            mTv_smark.setText("评分");
            mTv_smark.setVisibility(View.VISIBLE);
            mTv_smark.setOnClickListener(this);
        } else {
            if (mSpokenQuestion != null) {
                mTv_smark.setVisibility(View.VISIBLE);
                mTv_smark.setText(mSpokenQuestion.getStudentScore() + "分");
            }
        }
        if (mSpokenQuestion != null) {
            mHomeworkText.setText(mSpokenQuestion.getMainPoint());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_text:
                mPlayer.stop();
                finish();
                break;
            case R.id.tv_release:
                scoreDialog("请给朗读作业打分");
                break;
            case R.id.record_img://播放录音
                // Acts as a toggle: a tap while playing stops the player and returns without
                // starting again.
                if (isPlay) {//如果播放了点击的话停止播放
                    mPlayer.stop();
                    isPlay = false;
                    return;
                }
                // Assumes mSpokenQuestion is non-null; the answer path goes to mHandler as message
                // 0, which calls play.
                String path = mSpokenQuestion.getStudentAnswer();
                Message msg = new Message();
                msg.obj = path;
                msg.what = 0;
                mHandler.sendMessage(msg);
                break;
        }
    }

    /**
     * Shows a MaterialDialog holding the editbox_layout text field; only the 确定 button can return
     * a score.
     */
    void scoreDialog(String title) {
        View view = LayoutInflater.from(this).inflate(R.layout.editbox_layout, null);
        final EditText edit = (EditText) view.findViewById(R.id.editText);
        String message = "";
        final MaterialDialog alert = new MaterialDialog(OralActivity.this)
                .setTitle(title + "\n" + message).setContentView(view);
        alert.setPositiveButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        alert.setNegativeButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the dialog closes whatever the input. Non-empty text is
                // parsed as an int; a value from 0 to 100, say 85, is returned both as a Score
                // carrying the question id and as the plain int spoken_score under result code
                // 260, then the activity finishes. A number outside that range returns nothing and
                // leaves the activity open.
                alert.dismiss();
                String scoreStr = edit.getText().toString();
                if (!TextUtils.isEmpty(scoreStr)) {
                    int score = Integer.valueOf(scoreStr);
                    if (score >= 0 && score <= 100) {//分数必须在0到100之间
                        Score sco = new Score();
                        sco.setId(mSpokenQuestion.getId());
                        sco.setScore(score);
                        Intent intent = new Intent();
                        intent.putExtra("score", sco);
                        intent.putExtra("spoken_score", score);
                        setResult(260, intent);
                        finish();
                    }
                } else {
                    ToastUtils.showShort(OralActivity.this, "请输入正确的分数");
                }
            }
        });
        alert.show();
    }

    private void play(final String path) {
        mProgressDialog.show();
        try {
            // reset returns the shared player to its idle state, which setDataSource needs after
            // an earlier stop or playback.
            mPlayer.reset();
            String place;
            // Drops one leading double quote only, so "\"a.mp3" becomes "a.mp3"; a trailing quote
            // is kept.
            if (path.startsWith("\"")) {
                place = path.substring(1, path.length());
            } else {
                place = path;
            }
            mPlayer.setDataSource(place);
            mPlayer.prepareAsync();
            mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                }
            });
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mProgressDialog.dismiss();
                    isPlay = true;
                    mp.start();
                    // Removing pending tick messages first keeps just one once-a-second chain
                    // running even if playback is started again.
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                    Log.e(TAG, "开始播放");
                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mProgressDialog.dismiss();
                    ToastUtils.showShort(OralActivity.this, "播放失败,请稍后重试!");
                    // Returning true marks the error as handled, so the player does not go on to
                    // call a completion listener.
                    return true;
                }
            });
        } catch (IOException e) {
            mProgressDialog.dismiss();
            ToastUtils.showShort(OralActivity.this, "播放失败,请稍后重试!");
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String path = (String) msg.obj;
                    play(path);
                    break;
                // Each tick updates the labels and schedules the next one only while the player is
                // playing, so the chain ends once playback stops or completes.
                case 1:
                    if (mPlayer.isPlaying()) {
                        updateView();
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * Advances the counter by one second and shows it as two-digit minutes and seconds; for
     * example 125 gives 02 and 05, and minutes wrap at 60, so 3600 shows 00 and 00.
     */
    private void updateView() {
        timeusedinsec++;
        int minute = (int) ((timeusedinsec / 60) % 60);
        int second = (int) (timeusedinsec % 60);
        if (minute < 10) {
            minute_text.setText("0" + minute);
        } else {
            minute_text.setText("" + minute);
        }
        if (second < 10) {
            second_text.setText("0" + second);
        } else {
            second_text.setText("" + second);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending tick so the handler cannot query the player after it is released
        // below.
        mHandler.removeMessages(1);
        if (mPlayer != null) {
            if (isPlay) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
    }
}
