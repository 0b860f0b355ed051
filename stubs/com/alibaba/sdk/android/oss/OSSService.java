/*
 * Stand-in for com.alibaba.sdk.android.oss.OSSService (Aliyun OSS Android SDK), not the real
 * library: the configuration calls the app makes are accepted and ignored, and objects are kept
 * in a local folder (see OSSData).
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;

public interface OSSService {

    void setApplicationContext(Context context);

    void setGlobalDefaultHostId(String hostId);

    void setGlobalDefaultACL(AccessControlList acl);

    void setAuthenticationType(AuthenticationType type);

    void setGlobalDefaultTokenGenerator(TokenGenerator tokenGenerator);

    void setCustomStandardTimeWithEpochSec(long epochSec);

    void setClientConfiguration(ClientConfiguration conf);

    OSSBucket getOssBucket(String bucketName);

    OSSData getOssData(OSSBucket bucket, String objectKey);
}
