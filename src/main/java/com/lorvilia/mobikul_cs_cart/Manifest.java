/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.lorvilia.mobikul_cs_cart;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.lorvilia.Sampleclient.permission.C2D_MESSAGE";
  }
}
