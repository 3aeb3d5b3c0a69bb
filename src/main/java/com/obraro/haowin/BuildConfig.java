package com.obraro.haowin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obraro.obraro.haowin";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "haowin";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "2.0.04";
}
