/*
 * Encrypts and decrypts text in JNCryptor's AES-256 format; the library derives the key from the
 * password chars. A null or empty input returns null in both directions. Charset and library
 * failures are wrapped in EncryptException, so callers deal with one unchecked exception type.
 * support accepts only AES_256.
 */
package com.pribelio.kit.commons.encrypt.encryptor;

import com.google.common.base.Strings;
import com.pribelio.kit.commons.encrypt.EncryptType;
import com.pribelio.kit.commons.encrypt.TextEncryptor;
import com.pribelio.kit.commons.exception.EncryptException;

import java.io.UnsupportedEncodingException;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;
import org.cryptonode.jncryptor.InvalidHMACException;
import org.cryptonode.jncryptor.JNCryptor;

/**
 *
 * 加密
 *
 */
public class AES256Encryptor implements TextEncryptor {


    @Override
    public byte[] encrypt(String message, String password) {

        byte[] data;


        if (Strings.isNullOrEmpty(message)) {
            data = null;
        } else {
            try {

                JNCryptor cryptor = new AES256JNCryptor();
                char[]passwordChars;
                // A null or empty password becomes a zero-length char array, so toCharArray is
                // never called on null.
                if(Strings.isNullOrEmpty(password)){
                    passwordChars = new char[]{};
                }else {
                    passwordChars = password.toCharArray();
                }
                // The output is JNCryptor's self-describing byte format, which decrypt must
                // receive unchanged.
                data = cryptor.encryptData(message.getBytes("UTF-8"), passwordChars);


            } catch (UnsupportedEncodingException e) {
                throw new EncryptException(e);
            } catch (CryptorException e) {
                throw new EncryptException(e);
            }

        }
        return data;
    }


    @Override
    public byte[] decrypt(byte[] message, String password) {
        byte[] data;


        if (message == null || message.length == 0) {
            data = null;
        } else {
            try {

                JNCryptor cryptor = new AES256JNCryptor();
                char[]passwordChars;
                if(Strings.isNullOrEmpty(password)){
                    passwordChars = new char[]{};
                }else {
                    passwordChars = password.toCharArray();
                }
                data = cryptor.decryptData(message, passwordChars);


            } catch (InvalidHMACException e) {
                throw new EncryptException(e);
            } catch (CryptorException e) {
                throw new EncryptException(e);
            }
        }
        return data;
    }

    @Override
    public boolean support(EncryptType encryptType) {
        // equals is called on the constant, so a null argument returns false instead of throwing.
        return EncryptType.AES_256.equals(encryptType);
    }

}
