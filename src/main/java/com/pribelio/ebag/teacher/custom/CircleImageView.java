/*
 * Draws the image as an anti-aliased circle. It turns the drawable into a bitmap and paints it
 * through a BitmapShader; super.onDraw is never called, so ImageView's own drawing and scale type
 * do not apply. onDraw works out the padded content area and asks getBitmap for a bitmap. It then
 * scales and centres that bitmap with a shared matrix and fills the circle. getBitmap returns a
 * BitmapDrawable's own bitmap directly; any other drawable is rendered once into a cached bitmap,
 * which is reused while the same drawable stays set.
 */
package com.pribelio.ebag.teacher.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按中心裁剪后画成一个圆，直径取控件内容区宽高中较小的一个。
 */
public class CircleImageView extends ImageView {

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw; setScale resets it before postTranslate, so no earlier transform
     * carries over.
     */
    private final Matrix mShaderMatrix = new Matrix();

    // 非 BitmapDrawable 转成的位图，同一个 drawable 只转一次
    private Drawable mCachedDrawable;
    /**
     * Paired with mCachedDrawable; together they hold at most one rendered bitmap.
     */
    private Bitmap mCachedBitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Padding is subtracted so the circle fits the content area: a 120x100 view with 10 px
        // padding on each side leaves 100x80.
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        Bitmap bitmap = getBitmap(getDrawable(), (int) width, (int) height);
        // Nothing is drawn when there is no image or the content area is empty, so the view stays
        // blank.
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        // The smaller side sets the size: in a 100x80 area the radius is 40, and the circle is
        // centred with 10 px free on the left and right.
        float radius = Math.min(width, height) / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        // Center crop: the bitmap is scaled to cover the circle's square and centred on it.
        float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
        // Example: a 100x100 area with no padding and a 200x100 bitmap gives scale max(100/200,
        // 100/100) = 1. The bitmap keeps its size and shifts by 50-100 = -50 in x and 50-50 = 0 in
        // y, cutting equal strips off both sides.
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        // A new shader is built on every draw, so a changed image or size takes effect at the next
        // draw.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mShaderMatrix);
        mBitmapPaint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, mBitmapPaint);
    }

    /**
     * Returns null when there is nothing drawable, and onDraw then skips drawing.
     */
    private Bitmap getBitmap(Drawable drawable, int width, int height) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is used as is and is never copied into the cache.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The comparison is by identity: a different drawable object is rendered again, while the
        // same object is reused even if its state has changed.
        if (drawable == mCachedDrawable && mCachedBitmap != null) {
            return mCachedBitmap;
        }
        // Drawables without their own size (e.g. a colour) are drawn at the view's size.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        // If the drawable has no size and the view has none yet either, for example before layout,
        // no bitmap is made.
        if (w <= 0 || h <= 0) {
            return null;
        }
        // ARGB_8888 keeps any transparency in the drawable.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        // Replaces the previous entry, so only the latest rendered drawable is kept.
        mCachedDrawable = drawable;
        mCachedBitmap = bitmap;
        return bitmap;
    }
}
