package com.pribelio.kit.commons.exception;

/**
 * 加解密失败。Unchecked, like ServiceException, so encryptors need not declare it.
 */
public class EncryptException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public EncryptException(String msg) {
		super(msg);
	}

	public EncryptException(Throwable cause) {
		super(cause);
	}
}
