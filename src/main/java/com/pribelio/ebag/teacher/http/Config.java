/*
 * Holds the base address of the API server and of user icon images.
 */
package com.pribelio.ebag.teacher.http;

public class Config {
	 public static final String SERVER_API="http://203.0.113.10:8080/";
	public static final String IMG_URL="http://img.example/usericon/";
}
