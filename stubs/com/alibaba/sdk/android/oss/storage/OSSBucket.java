/*
 * Stand-in for com.alibaba.sdk.android.oss.storage.OSSBucket (Aliyun OSS Android SDK), not the
 * real library: nothing is kept, as every bucket shares the one folder (see OSSData).
 */
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {
}
