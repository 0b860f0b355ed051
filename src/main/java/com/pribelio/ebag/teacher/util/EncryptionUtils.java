/*
 * Wraps a shared AES256Encryptor as a lazily created singleton. encrypt Base64-encodes the
 * encryptor's output and returns "" on failure. decrypt decodes the Base64, decrypts with the same
 * password and returns null on failure.
 */
package com.pribelio.ebag.teacher.util;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import com.pribelio.kit.commons.encrypt.encryptor.AES256Encryptor;

public class EncryptionUtils {

	public static EncryptionUtils instance;
	//aes256加密
	public static AES256Encryptor aesEncryptor = new AES256Encryptor();
	private EncryptionUtils(){
		
	}
	
	public static EncryptionUtils getInstance(){

		// The instance is created on the first call. It holds no state of its own, because the
		// encryptor is static.
		if(instance == null) {
			instance =  new EncryptionUtils();
		}
		return instance;
	}

	/**
	 * 加密
	 */
	public String encrypt(String str, String password) {
		String enString = "";
		try {
			BASE64Encoder base64Encoder = new BASE64Encoder();
			enString = base64Encoder.encode(aesEncryptor.encrypt(str, password));
		} catch (Exception e) {
			 e.printStackTrace();
		}		
		return enString;
	}

	/**
	 * 解密
	 */
	public String decrypt(String str, String password) {
		String deString = "";
		try {
			// The decrypted bytes are turned into text using the platform default charset.
			deString = new String(aesEncryptor.decrypt(new BASE64Decoder().decodeBuffer(str), password));
		} catch (Exception e) {
			e.printStackTrace();
			deString = null;
		}
		return deString;
	}
}
