/*
 * Declares the app's single custom permission name as a string constant.
 */
package com.evrovex.CarTycoon;

public final class Manifest {
  public static final class permission {
    public static final String TT_PANGOLIN="com.evrovex.car.openadsdk.permission.TT_PANGOLIN";
  }
}
