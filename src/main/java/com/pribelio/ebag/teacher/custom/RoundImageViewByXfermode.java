/*
 * Draws the ImageView's content clipped to a centered circle. onDraw opens an offscreen layer and
 * lets ImageView draw the image into it. It then draws a cached circular mask with DST_IN, so only
 * the image pixels under the circle keep their alpha. Finally it restores the layer onto the
 * canvas.
 */
package com.pribelio.ebag.teacher.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：先按 ImageView 自己的方式画出图片，再用一张圆形遮罩以 DST_IN 模式只留下圆内部分。
 */
public class RoundImageViewByXfermode extends ImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PorterDuffXfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    // 与控件同样大小的遮罩，控件大小变了才重画
    private Bitmap mMaskBitmap;

    public RoundImageViewByXfermode(Context context) {
        super(context);
    }

    public RoundImageViewByXfermode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageViewByXfermode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // The offscreen layer makes DST_IN act on this image alone, not on whatever was drawn
        // under the view.
        int saveCount = canvas.saveLayer(0, 0, width, height, null);
        super.onDraw(canvas);
        // The mask is rebuilt only when the view size differs from the cached bitmap.
        if (mMaskBitmap == null || mMaskBitmap.getWidth() != width || mMaskBitmap.getHeight() != height) {
            mMaskBitmap = createMask(width, height);
        }
        mPaint.setXfermode(mXfermode);
        canvas.drawBitmap(mMaskBitmap, 0, 0, mPaint);
        // Clearing the mode leaves the shared paint in normal drawing mode afterwards.
        mPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }

    private Bitmap createMask(int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF000000);
        // The diameter is the shorter side. A 200×100 view gets radius 50 centered at (100, 50),
        // so the side strips become transparent.
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        return mask;
    }
}
