package com.lanritor.tccproject;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.hitcc.tcchr";
  public static final String BUILD_TYPE = "release";
  public static final int COMPANY_CODE = 0;
  public static final String VERSION_NAME = "4.5.9";
  public static final int VERSION_CODE = 459;
}
