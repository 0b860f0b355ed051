/*
 * AES with a 128-bit key: kGen seeds a SHA1PRNG source and initialises a KeyGenerator with it, and
 * the generated key's encoded bytes become a SecretKeySpec. decrypt rebuilds its key through the
 * same kGen steps as encrypt. Null or empty input returns null. Any exception from key building or
 * the cipher is wrapped in EncryptException.
 */
package com.pribelio.kit.commons.encrypt.encryptor;

import com.google.common.base.Strings;
import com.pribelio.kit.commons.encrypt.EncryptType;
import com.pribelio.kit.commons.encrypt.TextEncryptor;
import com.pribelio.kit.commons.exception.EncryptException;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密
 *
 */
public class AESEncryptor implements TextEncryptor {

    private static final int KEY_SIZE = 128;

    /**
     * The enum name "AES" serves as both the key algorithm and the cipher transformation.
     */
    private static final String ENCRYPT_TYPE = EncryptType.AES.name();

    @Override
    public byte[] encrypt(String message, String password) {

        try {
            byte[] data;
            if (Strings.isNullOrEmpty(message)) {
                data = null;
            } else {
                // A fresh generator and key are built on every call; nothing is cached between
                // encrypt and decrypt.
                KeyGenerator kgen = kGen(password);
                SecretKey secretKey = kgen.generateKey();
                byte[] enCodeFormat = secretKey.getEncoded();
                SecretKeySpec key = new SecretKeySpec(enCodeFormat, ENCRYPT_TYPE);
                // The transformation names only the algorithm, so mode and padding are the
                // provider's defaults.
                Cipher cipher = Cipher.getInstance(ENCRYPT_TYPE);
                cipher.init(Cipher.ENCRYPT_MODE, key);
                byte[] byteContent = message.getBytes("UTF-8");
                data = cipher.doFinal(byteContent);
            }
            return data;
        } catch (Exception e) {
            throw new EncryptException(e);
        }
    }

    /**
     * 生成KEY
     *
     * @param password
     * @return
     * @throws NoSuchAlgorithmException
     * @throws UnsupportedEncodingException
     */
    private KeyGenerator kGen(String password) throws NoSuchAlgorithmException,
            UnsupportedEncodingException {
        // Both branches init the generator with 128 bits and an explicitly seeded SHA1PRNG; only
        // the seed bytes differ, either a zero-length array or the password's UTF-8 bytes.
        KeyGenerator kgen = KeyGenerator.getInstance(ENCRYPT_TYPE);
        if (Strings.isNullOrEmpty(password)) {
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
            sr.setSeed(new byte[0]);
            kgen.init(KEY_SIZE, sr);
        } else {
            // 创建一个随机源，这里通过密码来生成源
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
            sr.setSeed(password.getBytes("UTF-8"));
            // 利用随机源初始化Key生成器
            // 128表示密钥的长度为128位
            kgen.init(KEY_SIZE, sr);
        }
        return kgen;
    }

    @Override
    public byte[] decrypt(byte[] message, String password) {
        try {
            byte[] data;
            // Empty or null cipher text returns null before any key is built.
            if (message == null || message.length == 0) {
                data = null;
            } else {
                KeyGenerator kgen = kGen(password);
                SecretKey secretKey = kgen.generateKey();
                byte[] enCodeFormat = secretKey.getEncoded();
                SecretKeySpec key = new SecretKeySpec(enCodeFormat, ENCRYPT_TYPE);
                Cipher cipher = Cipher.getInstance(ENCRYPT_TYPE);
                cipher.init(Cipher.DECRYPT_MODE, key);
                // doFinal throws on input that does not fit the cipher's block or padding rules;
                // the catch below wraps that.
                data = cipher.doFinal(message);
            }
            return data;
        } catch (Exception e) {
            throw new EncryptException(e);
        }
    }

    @Override
    public boolean support(EncryptType encryptType) {
        // Only AES matches; AES_256 is served by the other encryptor.
        return EncryptType.AES.equals(encryptType);
    }

}
