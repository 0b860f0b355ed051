/*
 * DES encryption, with the key taken directly from the password's UTF-8 bytes through DESKeySpec
 * and a SecretKeyFactory. The transformation "DES" leaves mode and padding to the provider. Null
 * or empty input returns null. Failures are wrapped in EncryptException; encrypt catches
 * Throwable, while decrypt catches Exception.
 */
package com.pribelio.kit.commons.encrypt.encryptor;

import com.google.common.base.Strings;
import com.pribelio.kit.commons.encrypt.EncryptType;
import com.pribelio.kit.commons.encrypt.TextEncryptor;
import com.pribelio.kit.commons.exception.EncryptException;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 
 * DES 加密
 *
 */
public class DESEncryptor implements TextEncryptor {

	private static final String ENCRYPT_TYPE = EncryptType.DES.name();

	@Override
	public byte[] encrypt(String message, String password) {
		try {
			byte[] data;
			if (Strings.isNullOrEmpty(message)) {
				data = null;
			} else {
				SecureRandom random = new SecureRandom();
				// DESKeySpec uses only the first 8 bytes and throws if fewer exist, so
				// "abcdefghXYZ" keys as "abcdefgh", while a 5-byte password fails. A null password
				// throws here too, and the throw is wrapped.
				DESKeySpec desKey = new DESKeySpec(password.getBytes(DEFAULT_CHARSET));
				// 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ENCRYPT_TYPE);
				SecretKey securekey = keyFactory.generateSecret(desKey);
				Cipher cipher = Cipher.getInstance(ENCRYPT_TYPE);
				// 用密匙初始化Cipher对象
				cipher.init(Cipher.ENCRYPT_MODE, securekey, random);
				byte[] byteContent = message.getBytes(DEFAULT_CHARSET);
				// 现在，获取数据并加密
				data = cipher.doFinal(byteContent);
			}
			return data;
		} catch (Throwable e) {
			throw new EncryptException(e);
		}
	}

	@Override
	public byte[] decrypt(byte[] message, String password) {
		try {
			byte[] data;
			if (message == null || message.length == 0) {
				data = null;
			} else {
				// The SecureRandom is passed to init only as the cipher's randomness source; the
				// key comes solely from the password bytes.
				SecureRandom random = new SecureRandom();
				DESKeySpec desKey = new DESKeySpec(password.getBytes(DEFAULT_CHARSET));
				// 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ENCRYPT_TYPE);
				SecretKey securekey = keyFactory.generateSecret(desKey);
				Cipher cipher = Cipher.getInstance(ENCRYPT_TYPE);
				// 用密匙初始化Cipher对象
				cipher.init(Cipher.DECRYPT_MODE, securekey, random);
				data = cipher.doFinal(message);
			}
            return data;
        } catch (Exception e) {
            throw new EncryptException(e);
        }
	}

	@Override
	public boolean support(EncryptType encryptType) {
		// Only DES matches; a null argument returns false.
		return EncryptType.DES.equals(encryptType);
	}

}
