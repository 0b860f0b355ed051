/*
 * Stand-in for com.alibaba.sdk.android.oss.OSSServiceProvider (Aliyun OSS Android SDK), not the
 * real library: hands out one shared OSSService that stores objects in a local folder.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;

public class OSSServiceProvider {
    private static OSSService service;

    public static synchronized OSSService getService() {
        if (service == null) {
            service = new LocalOSSService();
        }
        return service;
    }

    /** Host, ACL, signing, clock and network settings mean nothing for a local folder. */
    private static class LocalOSSService implements OSSService {
        @Override
        public void setApplicationContext(Context context) {
        }

        @Override
        public void setGlobalDefaultHostId(String hostId) {
        }

        @Override
        public void setGlobalDefaultACL(AccessControlList acl) {
        }

        @Override
        public void setAuthenticationType(AuthenticationType type) {
        }

        @Override
        public void setGlobalDefaultTokenGenerator(TokenGenerator tokenGenerator) {
        }

        @Override
        public void setCustomStandardTimeWithEpochSec(long epochSec) {
        }

        @Override
        public void setClientConfiguration(ClientConfiguration conf) {
        }

        @Override
        public OSSBucket getOssBucket(String bucketName) {
            return new OSSBucket();
        }

        @Override
        public OSSData getOssData(OSSBucket bucket, String objectKey) {
            return new OSSData(bucket, objectKey);
        }
    }
}
