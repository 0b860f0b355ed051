package com.pribelio.kit.commons.encrypt;

/**
 * 加密策略
 *
 */
public interface EncryptContext {

    /**
     * 加密
     *
     * @param message
     * @param encryptType
     * @param password
     * @return
     */
    public String encrypt(String message, EncryptType encryptType, String password);

    /**
     * 解密
     *
     * @param message     加密串
     * @param encryptType 加密类型
     * @param password    密钥
     * @return 明文
     */
    public String decrypt(String message, EncryptType encryptType, String password);
}
