/*
 * Stand-in for com.alibaba.sdk.android.oss.util.OSSLog (Aliyun OSS Android SDK), not the real
 * library: the local store writes no SDK log, so this does nothing.
 */
package com.alibaba.sdk.android.oss.util;

public class OSSLog {

    public static void enableLog() {
    }
}
