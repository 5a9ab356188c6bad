/*
 * Exposes one permission name as a compile-time string constant.
 */
package com.zenbefen.android.app.yinchuan;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.zenbefen.android.app.yinchuan.permission.JPUSH_MESSAGE";
  }
}
