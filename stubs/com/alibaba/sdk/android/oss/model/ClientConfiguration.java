/*
 * Stand-in for com.alibaba.sdk.android.oss.model.ClientConfiguration (Aliyun OSS Android SDK), not
 * the real library: the network settings the app sets mean nothing for the local store, so the
 * setters do nothing.
 */
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {

    public void setConnectTimeout(int connectTimeout) {
    }

    public void setSocketTimeout(int socketTimeout) {
    }

    public void setMaxConcurrentTaskNum(int maxConcurrentTaskNum) {
    }

    public void setIsSecurityTunnelRequired(boolean isSecurityTunnelRequired) {
    }
}
