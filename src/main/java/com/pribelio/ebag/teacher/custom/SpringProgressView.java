/*
 * Draws a horizontal progress bar: a light grey pill filling the view, then a gradient pill from
 * the left edge. The gradient pill's width is currentCount / maxCount of the view. The setters
 * only store the value and invalidate, and onDraw does all the clamping.
 */
package com.pribelio.ebag.teacher.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 进度条（众筹进度）：灰色圆角底条上画一段渐变色的圆角进度，长度为 currentCount / maxCount。
 */
public class SpringProgressView extends View {

    // 渐变进度的颜色，从左到右
    private static final int[] SECTION_COLORS = {0xFF4FC3F7, 0xFF2E9BE6, 0xFF1565C0};

    /**
     * Defaults to 100, so currentCount can be given as a percentage.
     */
    private float maxCount = 100f;
    private float currentCount;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SpringProgressView(Context context) {
        super(context);
    }

    public SpringProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpringProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
        invalidate();
    }

    /**
     * Values above maxCount show a full bar, and values below 0 an empty one.
     */
    public void setCurrentCount(float currentCount) {
        this.currentCount = currentCount;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content height is 10dp.
        int defaultHeight = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
        // Width follows the parent's spec. Height uses the 10dp default unless the spec fixes or
        // limits it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // A corner radius of half the height gives both bars round ends.
        float round = height / 2f;

        // 底条
        mPaint.setShader(null);
        // The shared paint's shader is cleared first so the previous frame's gradient does not
        // tint the grey bar.
        mPaint.setColor(0xFFE5E5E5);
        mRect.set(0, 0, width, height);
        canvas.drawRoundRect(mRect, round, round, mPaint);

        // A non-positive max counts as no progress instead of being divided by. For example, 45 of
        // 100 on a 300px view gives fraction 0.45 and a right edge at 135.
        float fraction = maxCount > 0 ? currentCount / maxCount : 0;
        fraction = Math.max(0, Math.min(1, fraction));
        if (fraction == 0) {
            return;
        }
        // 进度
        float right = width * fraction;
        // The gradient spans only 0..right, so all three colors appear across the filled part
        // however short it is. They are evenly spaced because the positions array is null.
        mPaint.setShader(new LinearGradient(0, 0, right, 0, SECTION_COLORS, null, Shader.TileMode.CLAMP));
        mRect.set(0, 0, right, height);
        canvas.drawRoundRect(mRect, round, round, mPaint);
    }
}
