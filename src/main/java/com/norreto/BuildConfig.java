package com.norreto;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.norreto";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.1";
  public static final String API_POSTFIX = "mobile-ws/";
  public static final String API_URL = "https://cms.example/";
  public static final String DOCUMENT_PREFIX = "documents/cat_";
}
