package com.pribelio.kit.commons.exception;

/**
 * JSON 转换失败。Unchecked, wraps the cause thrown by the JSON mapper.
 */
public class JsonParseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public JsonParseException(Throwable cause) {
		super(cause);
	}
}
