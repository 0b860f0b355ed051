package com.pribelio.kit.commons.encrypt;

/**
 * 加密
 *
 */
public interface TextEncryptor {

    final String DEFAULT_CHARSET = "UTF-8";

    /**
     * 加密
     *
     * @param message  原文
     * @param password 密钥
     * @return 加密数据
     */
    public byte[] encrypt(String message, String password);

    /**
     * 解密
     *
     * @param message  加密数据
     * @param password 密钥
     * @return 原文
     */
    public byte[] decrypt(byte[] message, String password);

    /**
     * 是否支持
     *
     * @param encryptType
     * @return
     */
    public boolean support(EncryptType encryptType);
}
