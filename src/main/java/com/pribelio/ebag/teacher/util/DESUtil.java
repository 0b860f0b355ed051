/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding. The key is built once in
 * the constructor from the UTF-8 bytes of a fixed string, and the IV is a fixed 8-byte value.
 * getEnc turns a string into UTF-8 bytes, encrypts them and returns Base64 text. getDec decodes
 * the Base64, decrypts the bytes and reads them back as UTF-8. Any failure is printed and shows up
 * as a null result.
 */
package com.pribelio.ebag.teacher.util;

import android.util.Base64;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESUtil {
	private static final String KET_STR = "PLACEHOLDER_DES_KEY";
	private byte[] DESkey;
	private byte[] DESIV = { (byte) 0x12, (byte) 0x34, (byte) 0x56,
			(byte) 0x78, (byte) 0x90, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF };

	private AlgorithmParameterSpec iv = null;
	private Key key = null;

	// 构造方法进行初始化
	public DESUtil() {

		try {
			DESkey = KET_STR.getBytes("UTF-8");
			// DESKeySpec uses only the first 8 key bytes and throws if there are fewer. That
			// failure is caught below, leaving key null, and every later encrypt or decrypt then
			// returns null.
			DESKeySpec keySpec = new DESKeySpec(DESkey);// 设置密钥参数
			iv = new IvParameterSpec(DESIV);// 设置向量
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");// 获得密钥工厂
			key = keyFactory.generateSecret(keySpec);// 得到密钥对象
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将编码（加密）
	 * 
	 * @param inputString
	 *            输入字符串
	 * 
	 * @return 返回加密字符串
	 */
	public String getEnc(String inputString) {
		String outputString = "";
		try {
			byte[] byteMing = inputString.getBytes("UTF-8");
			byte[] byteMi = null;
			byteMi = getEncCode(byteMing);
			// Base64.DEFAULT wraps long output in lines and ends it with a newline. getDec accepts
			// that form because decoding skips whitespace.
			byteMi = Base64.encode(byteMi, Base64.DEFAULT);
			outputString = new String(byteMi);
		} catch (Exception e) {
			e.printStackTrace();
			// If getEncCode fails it returns null, Base64.encode then throws, and the caller gets
			// null.
			outputString = null;
		}
		return outputString;
	}

	/**
	 * 将解码（解密）
	 * 
	 * @param inputString
	 *            输入字符串
	 * @return 返回解密字符串
	 */
	public String getDec(String inputString) {
		String strMing = "";
		try {
			byte[] byteMi = null;
			byte[] byteMing = null;
			// Base64 text is plain ASCII, so decoding it with the default charset gives the same
			// bytes.
			byteMi = Base64.decode(inputString.getBytes(), Base64.DEFAULT);
			byteMing = getDesCode(byteMi);
			strMing = new String(byteMing, "UTF8");
		} catch (Exception e) {
			e.printStackTrace();
			strMing = null;
		}
		return strMing;

	}

	/**
	 * 加密以byte[]明文输入,byte[]密文输出
	 */
	private byte[] getEncCode(byte[] bt) {
		byte[] byteFina = null;
		Cipher cipher;
		try {
			// A new Cipher is made on each call, so no cipher state carries over between calls;
			// only the key and IV are kept.
			cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			byteFina = cipher.doFinal(bt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return byteFina;
	}

	/**
	 * 解密以byte[]密文输入,以byte[]明文输出
	 */
	private byte[] getDesCode(byte[] bt) {
		byte[] byteFina = null;
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
			// A wrong key or altered ciphertext usually fails on the padding check here. The
			// failure is printed, null is returned, and getDec ends up returning null.
			byteFina = cipher.doFinal(bt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return byteFina;
	}
}
