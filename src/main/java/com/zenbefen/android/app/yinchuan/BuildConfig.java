package com.zenbefen.android.app.yinchuan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
