/*
 * Stand-in for com.alibaba.sdk.android.oss.model.OSSException (Aliyun OSS Android SDK), not the
 * real library: an upload that could not be stored.
 */
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {
    public OSSException(String message, Throwable cause) {
        super(message, cause);
    }
}
