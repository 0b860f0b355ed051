package com.pribelio.ebag.teacher;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pribelio.ebag.teacher";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "app_webs";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "2.2";
  public static final boolean HASLIBRARY = false;
}
