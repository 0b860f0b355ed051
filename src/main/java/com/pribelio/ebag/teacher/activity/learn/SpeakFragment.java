/*
 * Records a spoken answer from the microphone into a new file under the app voice path, shows the
 * elapsed time, and plays the latest recording back. One image switches recording on and off
 * through its tag, where "pause" means idle and "play" means recording, while a Handler ticks the
 * timer once a second as long as isStop is false. Starting a new recording deletes the previous
 * file unless save was tapped after it was made. On setup the fragment also asks for the exam
 * paper detail for the current paper and question type, and onAfterUIRun reads the reply.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelio.ebag.teacher.BaseFragment;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：口语题的录音界面
 */
public class SpeakFragment extends BaseFragment {
    public static final String TAG = SpeakFragment.class.getSimpleName();
    /**
     * Question type sent with the paper detail request in initDatas.
     */
    private String questionType = "ld";
    /**
     * Set true when recording stops; the timer message reschedules itself only while this is
     * false.
     */
    private boolean isStop = false;
    /**
     * Keeps a second tap from restarting playback; it is cleared when playback completes or fails
     * to prepare.
     */
    private boolean isPlay = false;
    /**
     * When true, the current file survives the next recording start. It goes back to false
     * whenever a new recording begins.
     */
    private boolean isSave = false;
    /**
     * Path of the latest recording; null before the first one and after a stop that failed.
     */
    private String mFileName = null;
    private MediaPlayer mPlayer = null;
    private MediaRecorder mRecorder = null;

    /**
     * 录音
     */
    private ImageView record_img;
    /**
     * 暂停播放
     */
    private TextView play_pause_text;
    /**
     * 保存录音
     */
    private TextView save_text;
    /**
     * 分钟
     */
    private TextView minute_text;
    /**
     * 秒钟
     */
    private TextView second_text;
    /**
     * 计时使用
     */
    private long timeusedinsec;

    @Override
    protected int getLayoutId() {
        return R.layout.speak_fragment;
    }

    @Override
    protected void initViews(View view) {
        record_img = (ImageView) view.findViewById(R.id.record_img);
        record_img.setTag("pause");
        minute_text = (TextView) view.findViewById(R.id.minute_text);
        second_text = (TextView) view.findViewById(R.id.second_text);
        play_pause_text = (TextView) view.findViewById(R.id.play_pause_text);
        save_text = (TextView) view.findViewById(R.id.save_text);
    }

    @Override
    protected void bindEvents() {
        // 启动录音
        record_img.setOnClickListener(new mOnClickListener());
        // 暂停播放
        play_pause_text.setOnClickListener(new mOnClickListener());
        // 保存录音
        save_text.setOnClickListener(new mOnClickListener());
    }

    @Override
    protected void initDatas() {
        // One player is made here and reused for every playback through reset; onDestroy releases
        // it.
        mPlayer = new MediaPlayer();
        studentExamPaperList(questionType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Shared by all three views and dispatches by view id; each view gets its own instance, but
     * the instances hold no state.
     */
    private class mOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 启动录音
                case R.id.record_img:
                    // Any pending tick is dropped first so that a new recording never runs two
                    // one-second loops at once.
                    mHandler.removeMessages(1);
                    if (v.getTag().toString().equals("pause")) {
                        // Only a file not marked by save is deleted before its path is replaced by
                        // a new one.
                        if (!TextUtils.isEmpty(mFileName) && !isSave) {
                            File file = new File(mFileName);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        isSave = false;
                        timeusedinsec = 0;
                        v.setTag("play");
                        mHandler.sendEmptyMessage(1);
                        // Setting isStop after the message is queued still works, because the
                        // message is handled later on this same thread. The first tick then runs
                        // at once and shows 00:01.
                        isStop = false;
                        startVoice();
                    } else if (v.getTag().toString().equals("play")) {
                        v.setTag("pause");
                        // Message 0 matches no case in handleMessage; the timer stops because the
                        // pending 1 was removed above and isStop is now true.
                        mHandler.sendEmptyMessage(0);
                        isStop = true;
                        stopVoice();
                    }
                    break;
                // 暂停播放
                case R.id.play_pause_text:
                    // Taps during playback are ignored until completion or a failed prepare clears
                    // isPlay.
                    if (!isPlay) {
                        if (!TextUtils.isEmpty(mFileName)) {
                            isPlay = true;
                            playVoice(mFileName);
                        } else {
                            ToastUtils.showLong(mContext, "亲，你还没录音");
                        }
                    }
                    break;
                // 保存录音
                case R.id.save_text:
                    // Only marks the current file to keep; nothing is written or copied here.
                    isSave = true;
                    break;
            }
        }
    }

    /**
     * Message 1 adds a second to the display and queues itself again a second later, forming the
     * running clock.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (!isStop) {
                        updateView();
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
            }
        }
    };

    private void startVoice() {
        // Each recording gets a random UUID name ending in .mp3. Output format and encoder are the
        // platform defaults, so the extension does not set the format.
        mFileName = CloudBagApplication.getVoicePath() + UUID.randomUUID().toString() + ".mp3";
        String state = android.os.Environment.getExternalStorageState();
        // An unmounted card and a directory that cannot be created are only logged; a recorder
        // that then fails to prepare is not started, and stopVoice drops its file.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Log.i(TAG, "SD Card is not mounted,It is  " + state + ".");
        }
        File directory = new File(mFileName).getParentFile();
        if (!directory.exists() && !directory.mkdirs()) {
            Log.i(TAG, "Path to file could not be created");
        }
        Toast.makeText(mContext, "开始录音", Toast.LENGTH_SHORT).show();
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        mRecorder.setOutputFile(mFileName);
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "prepare() failed");
        }
    }

    /**
     * Stops and releases the recorder, nulling it so that the next start makes a new one. The
     * toast shows either the kept path or, when stop threw and the file was dropped, a failure
     * message.
     */
    private void stopVoice() {
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // Nothing was recorded (stopped at once, or never started): the file holds no voice.
            new File(mFileName).delete();
            mFileName = null;
        }
        mRecorder.release();
        mRecorder = null;
        Toast.makeText(mContext, mFileName == null ? "录音失败" : "保存录音"+mFileName, Toast.LENGTH_SHORT).show();
    }

    /**
     * The parameter has the same name as the field and is the one used. reset lets the single
     * player be reused for each new file.
     */
    private void playVoice(String mFileName) {
        try {
            mPlayer.reset();
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
            mPlayer.start();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    isPlay = false;
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "播放失败");
            isPlay = false;
        }
    }

    /**
     * Counts one more second, then shows the total as two-digit minutes and seconds, with minutes
     * wrapping at 60; 3725 seconds shows 02:05.
     */
    private void updateView() {
        timeusedinsec++;
        int minutes = (int) (timeusedinsec / 60) % 60;
        int seconds = (int) (timeusedinsec % 60);
        if (minutes < 10)
            minute_text.setText("0" + minutes);
        else
            minute_text.setText("" + minutes);
        if (seconds < 10)
            second_text.setText("0" + seconds);
        else
            second_text.setText("" + seconds);

    }

    /**
     * Builds the same millis, token and string-body envelope as other requests, with paperId taken
     * from ZuoYeActivity.id, and passes it to exchangeBase with request type "2". A JSONException
     * is only printed.
     */
    private void studentExamPaperList(String questionType) {
        try {
            JSONObject entity = new JSONObject();
            entity.put("millis", System.currentTimeMillis());
            String token = StorageUtil.getInstance().getJsonToken(mContext);
            entity.put("token", token);

            JSONObject body = new JSONObject();
            body.put("paperId", ZuoYeActivity.id);
            body.put("questionType", questionType);
            entity.put("body", body.toString());
            ExchangeBean exchange = new ExchangeBean();
            exchange.setUrl("https://portal.example/ebag-portal/services/exam/getStudentExamPaperDetail");
            exchange.setPostContent(entity.toString());
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchange);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchange) {
        super.onAfterUIRun(exchange);
        if (exchange != null && exchange.callBackContent != null) {
            try {
                JSONObject response = new JSONObject(exchange.callBackContent);
                String code = response.optString("code");
                String message = response.optString("message");
                if (code.equals("200")) {
                    String body = response.optString("body");
                    JSONObject object = new JSONObject(body);
                    JSONArray array = object.optJSONArray("questionList");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            array.optJSONObject(i);
                        }
                    }
                } else {
                    ToastUtils.showShort(mContext, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
