package com.evrovex.CarTycoon;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evrovex.car";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "HaoYou";
  public static final int VERSION_CODE = 25000;
  public static final String VERSION_NAME = "2.5.0";
}
