package com.taltator.crazyeights;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean ENABLE_AATKIT = true;
  public static final String APPLICATION_ID = "com.taltator.crazy8original";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lite_google";
  public static final int VERSION_CODE = 132;
  public static final String VERSION_NAME = "1.6.106";
  public static final int $AATKIT_TEST_ID = -1;
  public static final String BUILD_FULL_VERSION = "MauMau_v1.6.106";
}
