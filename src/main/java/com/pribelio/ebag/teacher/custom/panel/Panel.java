/*
 * A LinearLayout whose first child is a handle and whose second child is content that a click on
 * the handle slides in or out. The slide uses a TranslateAnimation along x in horizontal
 * orientation and along y otherwise. The content is set GONE after inflation. toggle reads its
 * visibility to choose the direction, makes it VISIBLE before it slides in, and sets it GONE only
 * once the slide out ends. mAnimating makes clicks do nothing until the running slide ends.
 */
package com.pribelio.ebag.teacher.custom.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * 可抽出的侧边面板：第一个子视图是把手，第二个是内容。内容起初收起，点把手时内容滑出或滑回
 * （横向排列时沿水平方向从右侧滑入，纵向排列时沿竖直方向），滑动使用 setInterpolator 给的插值器。
 */
public class Panel extends LinearLayout {

    // 滑动时长，毫秒
    private static final int DURATION = 500;

    private View mHandle;
    private View mContent;
    private Interpolator mInterpolator;
    /**
     * True from the start of a slide until onAnimationEnd; handle clicks do nothing meanwhile.
     */
    private boolean mAnimating;

    public Panel(Context context) {
        super(context);
    }

    public Panel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Read at each toggle; null leaves the animation's default interpolator.
     */
    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With fewer than two children the handle and content fields stay null and no click
        // listener is set.
        if (getChildCount() < 2) {
            return;
        }
        mHandle = getChildAt(0);
        mContent = getChildAt(1);
        mContent.setVisibility(View.GONE);
        mHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mAnimating) {
                    toggle();
                }
            }
        });
    }

    // 展开或收起内容
    private void toggle() {
        // Any state but VISIBLE (GONE or INVISIBLE) counts as closed, so the click opens.
        final boolean open = mContent.getVisibility() != View.VISIBLE;
        // The content moves by its own size: from fully outside (1) to in place (0), or back.
        float from = open ? 1f : 0f;
        float to = open ? 0f : 1f;
        TranslateAnimation animation;
        if (getOrientation() == HORIZONTAL) {
            // RELATIVE_TO_SELF scales by the content's own size: 1 places it one full width to the
            // right of its place, 0 in place.
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to,
                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        } else {
            animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
        }
        animation.setDuration(DURATION);
        if (mInterpolator != null) {
            animation.setInterpolator(mInterpolator);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                mAnimating = false;
                // Hidden only after the slide out, so the content stays visible while it moves
                // away.
                if (!open) {
                    mContent.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        mAnimating = true;
        if (open) {
            // Made visible before the animation starts, as a GONE view is not drawn and the slide
            // in would not show.
            mContent.setVisibility(View.VISIBLE);
        }
        mContent.startAnimation(animation);
    }
}
