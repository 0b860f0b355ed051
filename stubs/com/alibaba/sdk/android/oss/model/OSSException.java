/*
 * Stand-in for com.alibaba.sdk.android.oss.model.OSSException (Aliyun OSS Android SDK), not the
 * real library: an upload that could not be stored.
 */
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {
    private final String objectKey;

    public OSSException(String objectKey, String message, Throwable cause) {
        super(message, cause);
        this.objectKey = objectKey;
    }

    public String getObjectKey() {
        return objectKey;
    }
}
