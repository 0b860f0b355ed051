/*
 * Draws the pull-to-refresh indicator from two inputs. The pull fraction arrives through
 * onUIPositionChange. Loading comes from the frame set with setPtrFrameLayout. Without that frame
 * the loading spin is never drawn, only the pull arc. The other PtrUIHandler callbacks mostly just
 * redraw, and onUIRefreshBegin also starts the spin clock.
 */
package com.pribelio.ebag.teacher.widget.PullToRefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Material 风格的下拉刷新头部：白色圆盘上画一段圆弧。下拉时圆弧随拉出的比例变长，
 * 刷新中（所属 PtrFrameLayout 的 isRefreshing() 为 true）圆弧转圈，每秒换一种 setColorSchemeColors 的颜色。
 */
public class MaterialHeader extends View implements PtrUIHandler {

    /**
     * 圆盘直径（dp）
     */
    private static final int CIRCLE_DIAMETER = 40;

    /**
     * Never empty, because setColorSchemeColors ignores null or empty arrays, so the modulo in
     * onDraw always has a positive divisor.
     */
    private int[] mColors = new int[]{0xFF2E9BE6};
    private float mPercent = 0;
    /**
     * Set in onUIRefreshBegin. Both the spin angle and the color change are counted from here.
     */
    private long mLoadingStartTime;
    private PtrFrameLayout mPtrFrameLayout;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public MaterialHeader(Context context) {
        super(context);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 刷新时圆弧轮流使用的颜色
     */
    public void setColorSchemeColors(int[] colors) {
        if (colors != null && colors.length > 0) {
            mColors = colors;
            invalidate();
        }
    }

    /**
     * 头部所在的下拉刷新容器，用来判断是否在刷新中
     */
    public void setPtrFrameLayout(PtrFrameLayout layout) {
        mPtrFrameLayout = layout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the disc plus vertical padding, unless the parent's spec limits it. Width
        // follows the parent.
        int height = PtrLocalDisplay.dp2px(CIRCLE_DIAMETER) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean loading = mPtrFrameLayout != null && mPtrFrameLayout.isRefreshing();
        // Nothing is drawn at rest, when the header is not pulled and not loading.
        if (!loading && mPercent <= 0) {
            return;
        }
        float size = PtrLocalDisplay.dp2px(CIRCLE_DIAMETER);
        float cx = getWidth() / 2f;
        float cy = getPaddingTop() + size / 2f;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, size / 2f, mPaint);

        // Example: a 120 px disc gives a 10 px stroke and an arc radius of 40 px, inside the disc
        // edge.
        float stroke = size / 12f;
        float radius = size / 2f - stroke * 2;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        if (loading) {
            // Example: 2500 ms into loading with three colors gives color index 2 and a start
            // angle of 500 * 0.36 - 90 = 90. The arc makes one full turn per second, starting from
            // the top.
            long time = SystemClock.uptimeMillis() - mLoadingStartTime;
            mPaint.setColor(mColors[(int) (time / 1000 % mColors.length)]);
            float start = (time % 1000) * 360f / 1000 - 90;
            canvas.drawArc(mOval, start, 270, false, mPaint);
            // Schedules the next frame, so the spin keeps going as long as loading lasts.
            postInvalidateOnAnimation();
        } else {
            mPaint.setColor(mColors[0]);
            // The arc starts at the top and grows to 300 degrees at a full pull.
            canvas.drawArc(mOval, -90, 300 * mPercent, false, mPaint);
        }
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        mPercent = 0;
        invalidate();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        invalidate();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        mLoadingStartTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        invalidate();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // Pulling past the header height would give a fraction above 1, so the arc stops growing
        // there.
        mPercent = Math.min(1f, ptrIndicator.getCurrentPercent());
        invalidate();
    }
}
