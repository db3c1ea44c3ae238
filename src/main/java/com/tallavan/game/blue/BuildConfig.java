package com.tallavan.game.blue;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tallavan.game.blue";
  public static final String BUILD_TYPE = "release";
}
