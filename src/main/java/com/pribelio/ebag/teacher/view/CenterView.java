/*
 * Draws a thick ring with a circle of small dots inside it, on a transparent background. onMeasure
 * takes the parent's size for EXACTLY specs and viewSize otherwise, storing the result in
 * viewWidth and viewHeight. onDraw derives every position from viewWidth alone, so the drawing
 * assumes a square view.
 */
package com.pribelio.ebag.teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pribelio.ebag.teacher.log.LogApi;

public class CenterView extends View {

    private Paint mPaintLine;

    /**
     * Fallback size in px for any dimension whose measure spec is not EXACTLY.
     */
    private int viewSize = 660;
    /**
     * Stroke width of the ring, in px.
     */
    private final int paintWidth = 30;
    private int viewWidth;
    private int viewHeight;
    private Paint mPaintDivide;

    public CenterView(Context context) {
        super(context);
        init();
    }

    public CenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initPaint();
        setBackgroundColor(Color.TRANSPARENT);
    }

    private void initPaint() {
        mPaintLine = new Paint();
        mPaintLine.setStrokeWidth(paintWidth);
        mPaintLine.setAntiAlias(true);
        mPaintLine.setStyle(Paint.Style.STROKE);
        mPaintLine.setColor(0x3cffffff);

        mPaintDivide = new Paint();
        mPaintDivide.setStrokeWidth(1);
        mPaintDivide.setColor(Color.WHITE);
        mPaintDivide.setAntiAlias(true);
    }

    public void setViewSize(int viewSize) {
        this.viewSize = viewSize;
        // Applies the size at once; the next onMeasure uses viewSize only for dimensions not given
        // EXACTLY.
        this.setMeasuredDimension(viewSize, viewSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpace = MeasureSpec.getSize(widthMeasureSpec);

        int heightModel = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpace = MeasureSpec.getSize(heightMeasureSpec);

        if (widthModel == MeasureSpec.EXACTLY) {
            viewWidth = widthSpace;
        } else {
            // AT_MOST and UNSPECIFIED both take viewSize, even when it exceeds the parent's limit.
            viewWidth = viewSize;
        }
        if (heightModel == MeasureSpec.EXACTLY) {
            viewHeight = heightSpace;
        } else {
            viewHeight = viewSize;
        }
        LogApi.d("中间", "宽" + viewWidth + "----高" + viewHeight);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The center's x and y both come from the width, e.g. width 660 puts it at (330, 330).
        final int midCircleSize = viewWidth >> 1;
        // The ring's radius is a quarter of the width, 165 for width 660, drawn with the 30 px
        // stroke.
        canvas.drawCircle(midCircleSize, midCircleSize, midCircleSize >> 1, mPaintLine);
        //刻度点所在圆的半径
        int tickRadius = viewWidth >> 2;
        // Steps of 8 degrees give 45 dots, since 360 / 8 = 45.
        for (float i = 0; i < 360; i += 8) {
            double angle = i * Math.PI / 180;
            // Dots sit 25 px inside tickRadius, e.g. 140 px from the center for width 660; using
            // sin for x and cos for y puts the first dot straight below the center.
            float startX = (float) (midCircleSize + (tickRadius - 25) * Math.sin(angle));
            float startY = (float) (midCircleSize + (tickRadius - 25) * Math.cos(angle));
            float radius = 2;
            canvas.drawCircle(startX, startY, radius, mPaintDivide);
        }
    }
}
