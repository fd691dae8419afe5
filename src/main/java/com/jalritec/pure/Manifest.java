/*
 * Holds the app's receiver permission name as a string constant.
 */
package com.jalritec.pure;

public final class Manifest {
  public static final class permission {
    public static final String RONG_ACCESS_RECEIVER="com.jalritec.pure.permission.RONG_ACCESS_RECEIVER";
  }
}
