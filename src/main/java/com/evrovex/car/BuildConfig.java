package com.evrovex.car;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evrovex.car";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "toutiao01";
  public static final int VERSION_CODE = 1060;
  public static final String VERSION_NAME = "1.0.6";
}
