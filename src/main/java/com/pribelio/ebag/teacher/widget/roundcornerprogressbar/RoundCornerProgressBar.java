/*
 * Draws a horizontal bar in onDraw: a full-width rounded track, then a rounded progress bar over
 * it. The setters store their values and call invalidate, so they must be called on the UI thread.
 */
package com.pribelio.ebag.teacher.widget.roundcornerprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆角横向进度条：灰色圆角底条上从左画出 progress / max 长度的圆角进度。
 */
public class RoundCornerProgressBar extends View {

    private static final int BACKGROUND_COLOR = 0xFFE5E5E5;
    private static final int PROGRESS_COLOR = 0xFF2E9BE6;

    private int mMax = 100;
    private int mProgress;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public RoundCornerProgressBar(Context context) {
        super(context);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn when padding leaves no drawable area.
        if (width <= 0 || height <= 0) {
            return;
        }
        // The corner radius is half the height, so both ends of each bar are semicircles.
        float radius = height / 2f;
        mPaint.setColor(BACKGROUND_COLOR);
        mRect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        if (mMax > 0 && mProgress > 0) {
            // Progress above max is clamped to the full width; e.g. width 200 with progress 25 of
            // 100 gives 50.
            float progressWidth = width * Math.min(mProgress, mMax) / mMax;
            // 进度太短时至少画出一个圆点
            progressWidth = Math.max(progressWidth, height);
            // With height 20 and width 200, progress 5 of 100 computes 10 and is raised to 20, a
            // full circle, so every value up to 10 looks the same.
            mPaint.setColor(PROGRESS_COLOR);
            mRect.set(left, top, left + progressWidth, top + height);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        }
    }
}
