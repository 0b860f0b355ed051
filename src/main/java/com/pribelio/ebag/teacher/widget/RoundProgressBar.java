/*
 * Draws a ring progress indicator in onDraw from three fields. Each setter stores its value and
 * calls postInvalidate, so it may be called from a non-UI thread. Every drawing size scales from
 * the smaller padded side of the view.
 */
package com.pribelio.ebag.teacher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色圆环上从顶部顺时针画出 progress / max 的彩色圆弧，中间显示标题；
 * 没有设置标题时中间显示进度值（如分数）。
 * getProgress 返回设置的原值，超出 0..max 的值只在绘制时按满圈或空圈处理。
 */
public class RoundProgressBar extends View {

    private static final int RING_COLOR = 0xFFE5E5E5;
    private static final int PROGRESS_COLOR = 0xFF2E9BE6;
    private static final int TEXT_COLOR = 0xFF333333;

    private int mMax = 100;
    private int mProgress;
    private String mTitle;

    /**
     * The paint and oval are reused across draws to avoid allocating in onDraw, so style, colour
     * and size are set again before each use.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMax(int max) {
        mMax = max;
        postInvalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        postInvalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * 中间显示的文字
     */
    public void setTitle(String title) {
        mTitle = title;
        postInvalidate();
    }

    /**
     * 更换中间显示的文字（如切换月份后的“x月收支”）
     */
    public void changeTitle(String title) {
        setTitle(title);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height);
        // Nothing is drawn when padding leaves no room, so stroke width and text size are never
        // zero or negative.
        if (diameter <= 0) {
            return;
        }
        // For a 120px square the ring width is 10 and the radius is (120 - 10) / 2 = 55, so the
        // stroke's outer edge (55 + 5) meets the bounds; the text size is 20.
        float ringWidth = diameter / 12f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = (diameter - ringWidth) / 2f;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(ringWidth);
        mPaint.setColor(RING_COLOR);
        canvas.drawCircle(cx, cy, radius, mPaint);

        // Zero or negative progress draws no arc, and progress above max is clamped to a full 360
        // degrees; e.g. 30 of 120 sweeps 90 degrees starting at -90, the top.
        if (mMax > 0 && mProgress > 0) {
            float sweep = 360f * Math.min(mProgress, mMax) / mMax;
            mPaint.setColor(PROGRESS_COLOR);
            canvas.drawArc(mOval, -90, sweep, false, mPaint);
        }

        String text = mTitle != null ? mTitle : String.valueOf(mProgress);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(TEXT_COLOR);
        mPaint.setTextSize(diameter / 6f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Ascent is negative, so shifting the baseline by half of ascent plus descent centres the
        // glyphs vertically on cy.
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, mPaint);
    }
}
