/*
 * Stand-in for com.alibaba.sdk.android.oss.model.AccessControlList (Aliyun OSS Android SDK), not
 * the real library: only the value the app uses.
 */
package com.alibaba.sdk.android.oss.model;

public enum AccessControlList {
    PRIVATE
}
