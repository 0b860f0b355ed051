/*
 * An image view that darkens its picture while a finger is down and removes the darkening on
 * release or cancel. The touch is still passed to ImageView, so clicks behave as usual.
 */
package com.pribelio.ebag.teacher.custom;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 按下变暗的图片按钮：手指按下时图片蒙上一层半透明黑色，抬起或取消时恢复。
 */
public class TouchImageToDarkView extends ImageView {

    public TouchImageToDarkView(Context context) {
        super(context);
    }

    public TouchImageToDarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageToDarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // SRC_ATOP keeps the image's own alpha, so the black layer covers only the drawn
                // pixels and transparent areas stay clear.
                setColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP);
                break;
            case MotionEvent.ACTION_UP:
            // Cancel is handled like up, so a touch taken over by a parent view does not leave the
            // image dark; moving outside the view does not clear it.
            case MotionEvent.ACTION_CANCEL:
                clearColorFilter();
                break;
            default:
                break;
        }
        // The click itself is still handled by ImageView (the callers set click listeners).
        return super.onTouchEvent(event);
    }
}
