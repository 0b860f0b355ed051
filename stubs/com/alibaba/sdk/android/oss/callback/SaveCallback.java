/*
 * Stand-in for com.alibaba.sdk.android.oss.callback.SaveCallback (Aliyun OSS Android SDK), not
 * the real library: the result of OSSData.uploadInBackground, called on the upload thread.
 */
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface SaveCallback {

    void onSuccess(String objectKey);

    /** byteCount: bytes stored so far; totalSize: bytes in all. */
    void onProgress(String objectKey, int byteCount, int totalSize);

    void onFailure(String objectKey, OSSException ossException);
}
