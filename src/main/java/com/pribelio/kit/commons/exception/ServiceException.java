/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.pribelio.kit.commons.exception;

public class ServiceException extends RuntimeException {
	private static final long serialVersionUID = 7937882351729633500L;

	public ServiceException(String msg) {
		super(msg);
	}
}
