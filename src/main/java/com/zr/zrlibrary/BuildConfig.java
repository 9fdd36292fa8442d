package com.zr.zrlibrary;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "com.zr.zrlibrary";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final boolean debug = false;
  public static final String h5_base_url = System.getProperty("server.url", "https://203.0.113.10");
  public static final String portal_h5_url = "/mobile/firstPage";
}
