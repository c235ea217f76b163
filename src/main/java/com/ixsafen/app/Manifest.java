/*
 * Exposes one custom permission name as a string constant under a nested class.
 */
package com.ixsafen.app;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.ixsafen.app.permission.JPUSH_MESSAGE";
  }
}
