/*
 * Encrypts strings to Base64 text and back with a key built from a password. encrypt draws a fresh
 * random 16-byte IV on each call, so the same message gives different outputs, and puts it before
 * the ciphertext. decrypt splits the decoded bytes at 16 to get the IV back. Both take their key
 * from generateKey, so decrypt needs the password encrypt used.
 */
package com.pribelio.ebag.teacher.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地缓存加解密：AES/CBC/PKCS5Padding，密钥为密码（UTF-8）的SHA-256摘要。
 * 密文格式为 Base64(16字节随机IV + 密文)，只供本应用自己解密。
 */
public class AESCrypt {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * The AES block size; CBC needs an IV of exactly one block.
     */
    private static final int IV_LENGTH = 16;

    private AESCrypt() {
    }

    public static String encrypt(String password, String message) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, generateKey(password), new IvParameterSpec(iv));
        // PKCS5 padding adds 1 to 16 bytes: a 5-byte message gives 16 encrypted bytes, a 16-byte
        // one gives 32.
        byte[] encrypted = cipher.doFinal(message.getBytes(UTF_8));
        byte[] result = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        // NO_WRAP keeps the output on one line; decrypt decodes with the same flag.
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    /**
     * @throws GeneralSecurityException 不是本类加密的内容、内容不完整或密码不对时
     */
    public static String decrypt(String password, String base64Text) throws GeneralSecurityException {
        byte[] data;
        try {
            // Bad Base64 is rethrown as GeneralSecurityException so callers catch a single type.
            data = Base64.decode(base64Text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException(e);
        }
        // At least one cipher block must follow the IV; 16 bytes or fewer hold no ciphertext.
        if (data.length <= IV_LENGTH) {
            throw new GeneralSecurityException("密文长度不正确");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, generateKey(password), new IvParameterSpec(data, 0, IV_LENGTH));
        // A wrong password or damaged data usually fails here with BadPaddingException, a subclass
        // of GeneralSecurityException.
        byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(decrypted, UTF_8);
    }

    private static SecretKeySpec generateKey(String password) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // SHA-256 gives 32 bytes, so the key is AES-256.
        return new SecretKeySpec(digest.digest(password.getBytes(UTF_8)), "AES");
    }
}
