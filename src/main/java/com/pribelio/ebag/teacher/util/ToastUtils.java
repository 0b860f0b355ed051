/*
 * Shows a toast with the given text. showShort and showLong only fix the duration to one of
 * Toast's two standard lengths.
 */
package com.pribelio.ebag.teacher.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Context context, CharSequence message, int duration) {
        // Must be called on a thread with a Looper, normally the main thread.
        Toast.makeText(context, message, duration).show();
    }

    public static void showShort(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_LONG);
    }
}
