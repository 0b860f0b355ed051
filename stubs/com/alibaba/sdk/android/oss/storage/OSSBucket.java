/*
 * Stand-in for com.alibaba.sdk.android.oss.storage.OSSBucket (Aliyun OSS Android SDK), not the
 * real library: just the bucket name.
 */
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {
    private final String bucketName;

    public OSSBucket(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }
}
