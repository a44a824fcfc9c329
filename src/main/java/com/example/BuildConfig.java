package com.example;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.pharmamanager";
  public static final String BUILD_TYPE = "release";
  public static final String GEMINI_API_KEY = "placeholder_key";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.3";
}
