/*
 * Converts objects to JSON text and back through one shared, statically configured Jackson mapper.
 * A null object, or a null or empty string, maps to null, and any failure is printed and rethrown
 * as JsonParseException.
 */
package com.pribelio.kit.commons.json;

import com.google.common.base.Strings;
import com.pribelio.kit.commons.exception.JsonParseException;

import java.io.IOException;
import java.text.SimpleDateFormat;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonUtils {
	private static ObjectMapper jsonMapper = new ObjectMapper();
	static {
		// Dates are written and parsed as yyyy-MM-dd HH:mm:ss text; reading also accepts unquoted
		// field names and raw control characters inside strings.
		jsonMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
		jsonMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
		jsonMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
	}

	public static String toJsonString(Object object) {
		String json = null;
		try {
			json = object == null ? null : jsonMapper
					.writeValueAsString(object);
		} catch (IOException e) {
			e.printStackTrace();
			throw new JsonParseException(e);
		}
		return json;
	}

	@SuppressWarnings("unchecked")
	public static <T> T jsonToBean(String json, Class<T> clazz) {
		T t = null;
		try {
			t = Strings.isNullOrEmpty(json) ? null : jsonMapper.readValue(
					json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JsonParseException(e);
		}
		return t;
	}
}
