package com.soldalio.dtv.player;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.soldalio.atsc.ghiatvplayer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ghiaAtsc";
  public static final int VERSION_CODE = 166;
  public static final String VERSION_NAME = "2.0.166";
}
