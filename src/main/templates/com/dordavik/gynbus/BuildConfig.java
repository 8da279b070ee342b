package com.dordavik.gynbus;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dordavik.gynbus";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 370;
  public static final String VERSION_NAME = "3.7.0";
  public static final String API_URL = "${api.url}";
}
