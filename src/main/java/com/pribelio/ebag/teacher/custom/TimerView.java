/*
 * A button that, once startTimer runs, stays disabled for sixty seconds while its text counts down
 * the whole seconds left, then shows its earlier text and is enabled again. startTimer saves the
 * current text only when no countdown exists, so a restart keeps the text saved first. resetTimer,
 * called from onFinish or by the caller, brings that text back and clears mTimer.
 */
package com.pribelio.ebag.teacher.custom;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 获取验证码按钮：startTimer 后 60 秒内不可点，文字显示剩余秒数；倒计时结束或 resetTimer 后恢复原文字并可再点。
 */
public class TimerView extends Button {

    // 倒计时总长，毫秒
    private static final long TOTAL_TIME = 60 * 1000;

    /**
     * Saved by the first startTimer and put back by resetTimer.
     */
    private CharSequence mNormalText;
    /**
     * Non-null while a countdown is running; startTimer and resetTimer test it to know whether one
     * is active.
     */
    private CountDownTimer mTimer;

    public TimerView(Context context) {
        super(context);
    }

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 开始倒计时。A countdown already running is restarted.
     */
    public void startTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            // The text before the countdown (e.g. "获取验证码") is shown again when it ends.
            mNormalText = getText();
        }
        setEnabled(false);
        // Shows 60 at once, before the first onTick arrives.
        setText((TOTAL_TIME / 1000) + "秒后重新获取");
        mTimer = new CountDownTimer(TOTAL_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up to whole seconds: 59,500 ms left gives (59,500 +
                // 999) / 1000 = 60.
                setText(((millisUntilFinished + 999) / 1000) + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                resetTimer();
            }
        };
        mTimer.start();
    }

    /**
     * 停止倒计时，恢复原文字，按钮可再点（如验证码发送失败时）。Does nothing when no countdown is running.
     */
    public void resetTimer() {
        // A second reset, or a reset before any start, leaves the text and enabled state alone.
        if (mTimer == null) {
            return;
        }
        mTimer.cancel();
        mTimer = null;
        setEnabled(true);
        setText(mNormalText);
    }
}
