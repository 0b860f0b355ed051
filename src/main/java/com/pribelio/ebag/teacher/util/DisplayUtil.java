/*
 * Static helpers that read display metrics from a context's resources, convert dp to pixels, and
 * hide the soft keyboard, either directly or when a down event lands outside the focused edit
 * text.
 */
package com.pribelio.ebag.teacher.util;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 屏幕尺寸、单位换算及软键盘
 */
public class DisplayUtil {

    private DisplayUtil() {
    }

    /**
     * dp 转 px（四舍五入）
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 1.5 is 15.0 + 0.5, cast
        // to 15; 11 dp gives 16.5 + 0.5, cast to 17.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 状态栏高度，取不到时返回0
     */
    public static int getStatusBarHeight(Context context) {
        // Looks the platform dimen up by name; an id of 0 means no such resource.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 关闭软键盘
     */
    public static void closeKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view's token still names the window; if the window
            // has no decor view yet nothing is hidden.
            view = activity.getWindow().peekDecorView();
        }
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 按下时如果当前焦点是输入框且点在输入框外，则关闭软键盘
     */
    public static void hideInputWhenTouchOthers(Activity activity, MotionEvent ev) {
        // Only the down event is checked, once per gesture.
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view instanceof EditText) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            // ev must be in window coordinates, as an activity's dispatchTouchEvent passes it, to
            // match getLocationInWindow.
            float x = ev.getX();
            float y = ev.getY();
            // Strict bounds, so the edge counts as outside: for an edit text at x 100 and width
            // 200, x 100 and x 300 are outside, x 150 inside.
            boolean inside = x > location[0] && x < location[0] + view.getWidth()
                    && y > location[1] && y < location[1] + view.getHeight();
            if (!inside) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
