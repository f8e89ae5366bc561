/*
 * Holds the app's custom permission names as string constants for code to reference.
 */
package com.calterix;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.calterix.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.calterix.permission.MAPS_RECEIVE";
  }
}
