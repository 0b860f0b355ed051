/*
 * Keeps one strip view over the top of an activity's decor view, and the two setters only change
 * its visibility and background. Each new instance adds another strip, so create one per activity.
 */
package com.pribelio.ebag.teacher.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 透明状态栏下的状态栏着色：在窗口顶部放一个与状态栏等高的View并设置其背景。
 * 需先用 TranslucentStatusUtil 设置透明状态栏。
 */
public class SystemBarTintManager {

    private final View statusBarTintView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        statusBarTintView = new View(activity);
        // FrameLayout params with Gravity.TOP apply because the decor view lays out its children
        // as a FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.getStatusBarHeight(activity));
        params.gravity = Gravity.TOP;
        statusBarTintView.setLayoutParams(params);
        // Stays hidden until setStatusBarTintEnabled(true).
        statusBarTintView.setVisibility(View.GONE);
        // Added last, so it draws above the content.
        decorView.addView(statusBarTintView);
    }

    /**
     * 是否显示状态栏着色
     */
    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * 状态栏着色的资源（颜色或图片）
     */
    public void setStatusBarTintResource(int res) {
        statusBarTintView.setBackgroundResource(res);
    }
}
