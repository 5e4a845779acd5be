package com.lorvilia.mobikul_cs_cart;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lorvilia.Northwind";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "northwind";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.1.2";
  // Fields from build type: release
  public static final boolean MOBIKUL_APP = false;
}
