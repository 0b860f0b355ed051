/*
 * Stand-in for com.alibaba.sdk.android.oss.model.TokenGenerator (Aliyun OSS Android SDK), not the
 * real library: the app's request signer. The local store never calls it.
 */
package com.alibaba.sdk.android.oss.model;

public interface TokenGenerator {

    String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders, String resource);
}
