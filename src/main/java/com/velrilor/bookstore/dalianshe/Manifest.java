/*
 * Holds one permission name string as a constant nested under Manifest.permission.
 */
package com.velrilor.bookstore.dalianshe;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.syviria.oldapp.dreambook.permission.JPUSH_MESSAGE";
  }
}
