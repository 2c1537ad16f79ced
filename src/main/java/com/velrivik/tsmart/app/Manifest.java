package com.velrivik.tsmart.app;

/**
 * Permission name strings built on the application id "com.velrivik.tsmart.ugt".
 */
public final class Manifest {

  public static final class permission {

    public static final String C2D_MESSAGE = "com.velrivik.tsmart.ugt.permission.C2D_MESSAGE";
    public static final String MESSAGE = "com.velrivik.tsmart.ugt.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.velrivik.tsmart.ugt.permission.MIPUSH_RECEIVE";
  }
}
