/*
 * Sets or clears the translucent-status flag on an activity's window so content can draw under the
 * status bar.
 */
package com.pribelio.ebag.teacher.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 透明状态栏（API 19及以上）
 */
public class TranslucentStatusUtil {

    private TranslucentStatusUtil() {
    }

    public static void setTranslucentStatus(Activity activity, boolean on) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            // Only this bit is cleared, and the other window flags keep their values.
            winParams.flags &= ~bits;
        }
        // setAttributes pushes the edited params so the window applies the change.
        win.setAttributes(winParams);
    }
}
