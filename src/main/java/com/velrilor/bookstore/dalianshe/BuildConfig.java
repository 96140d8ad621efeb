package com.velrilor.bookstore.dalianshe;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velrilor.bookstore.dalianshe";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 102;
  public static final String VERSION_NAME = "1.0.2";
  public static final boolean ENABLED = true;
  public static final boolean IS_DREAMBOOK = true;
  public static final boolean DOWNLOAD_INTERNAL_BOOK = true;
  public static final String INTERNAL_BOOK_KEY = "38";
}
