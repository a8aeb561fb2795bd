package com.valtatix.drawing;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valtatix.drawing";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xiaomi";
  public static final String CHANNELID = "223";
  public static final String CH = "xiaomi_draw";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.3.0";
  public static final String yehuo_sdk_channel = "xiaomiChannel";
  public static final String yehuo_sdk_product = "product";
}
