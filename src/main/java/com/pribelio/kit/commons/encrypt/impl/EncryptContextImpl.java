/*
 * Dispatches encryption and decryption to the first registered TextEncryptor supporting the
 * requested type, carrying ciphertext as Base64 text and decrypted bytes as UTF-8. The encryptor
 * list is created empty on first use unless supplied through setEncryptors.
 */
package com.pribelio.kit.commons.encrypt.impl;

import com.google.common.base.Strings;
import com.pribelio.kit.commons.encrypt.EncryptContext;
import com.pribelio.kit.commons.encrypt.EncryptType;
import com.pribelio.kit.commons.encrypt.TextEncryptor;
import com.pribelio.kit.commons.exception.EncryptException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

public class EncryptContextImpl implements EncryptContext {
	private List<TextEncryptor> encryptors;

	@Override
	public String encrypt(String message, EncryptType type, String password) {
		byte[] encrypt = find(type).encrypt(message , password);
		// A null result from the encryptor stays null instead of being Base64-encoded.
		return encrypt == null ? null : DatatypeConverter.printBase64Binary(encrypt);
	}

	@Override
	public String decrypt(String message, EncryptType type, String password) {
		String s = null; 
		// Null or empty input returns null without looking up an encryptor, so an unsupported type
		// raises no error here.
		if(!Strings.isNullOrEmpty(message)){
			byte[] bs = DatatypeConverter.parseBase64Binary(message);
			byte[] decrypt = find(type).decrypt(bs , password);
			if(decrypt != null){
				try {
					s = new String(decrypt, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new EncryptException(e);
				}
			}
		}
		return s;
	}
	
	private TextEncryptor find(EncryptType type){
		for(TextEncryptor encryptor : getEncryptors()){
			// List order decides which encryptor wins when several support the type; null entries
			// are skipped, and no match throws EncryptException naming the type.
			if(encryptor != null && encryptor.support(type)){
				return encryptor;
			}
		}
		throw new EncryptException(String.format("没有找到%s类型的密码器", type));
	}

	public List<TextEncryptor> getEncryptors() {
		if(encryptors == null){
			encryptors = new ArrayList<TextEncryptor>();
		}
		return encryptors;
	}

	public void setEncryptors(List<TextEncryptor> encryptors) {
		this.encryptors = encryptors;
	}
	
	

}
