package com.belmebex.photocollagetest;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.photo.wonder.collage.studio";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "photoWonderCollageStudio";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "2.7";
}
