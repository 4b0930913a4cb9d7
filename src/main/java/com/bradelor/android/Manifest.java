/*
 * Holds a custom permission name string as a constant.
 */
package com.bradelor.android;

@SuppressWarnings("unused")
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.bradelor.android.permission.C2D_MESSAGE";

  }
}
