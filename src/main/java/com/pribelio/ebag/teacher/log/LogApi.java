/*
 * Static wrappers over android.util.Log that pass String.valueOf(msg), so a null message is logged
 * as the text "null".
 */
package com.pribelio.ebag.teacher.log;

import android.util.Log;

/**
 * 日志输出，封装 android.util.Log
 */
public class LogApi {

    private LogApi() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
