/*
 * Lets ImageView draw the image as usual, then draws a 2 px light grey stroke over it along the
 * view's outer bounds.
 */
package com.pribelio.ebag.teacher.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带边框的图片（课本封面）：图片画完后沿控件边缘画一圈灰色细边框。
 */
public class ImageViewBorder extends ImageView {

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageViewBorder(Context context) {
        super(context);
        // Every constructor calls init, so the border paint is ready whether the view is made in
        // code or from a layout.
        init();
    }

    public ImageViewBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageViewBorder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(0xFFCCCCCC);
        mBorderPaint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the border lies on top of it.
        super.onDraw(canvas);
        // The stroke is centred on the rectangle, so it is inset by half its width to stay inside.
        float half = mBorderPaint.getStrokeWidth() / 2f;
        // Uses the full view size rather than the padded area, so the border stays at the outer
        // edge even with padding. With a stroke width of 2, the rectangle spans from 1 to width-1.
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mBorderPaint);
    }
}
