/*
 * Stand-in for com.alibaba.sdk.android.oss.util.OSSToolKit (Aliyun OSS Android SDK), not the real
 * library: the OSS request signature "OSS " + accessKey + ":" + Base64(HmacSHA1(secretKey, content)).
 */
package com.alibaba.sdk.android.oss.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSSToolKit {

    public static String generateToken(String accessKey, String screctKey, String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(screctKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] sign = mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return "OSS " + accessKey + ":" + Base64.getEncoder().encodeToString(sign);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
