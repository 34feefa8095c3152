/*
 * Exposes the app's custom permission names as string constants produced by the build tools, so
 * code need not spell them out.
 */
package com.obvozo.anan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final java.lang.String INCOMING_CALL="com.obvozo.anan.permission.INCOMING_CALL";
    public static final java.lang.String RECEIVE_MSG="com.obvozo.anan.permission.RECEIVE_MSG";
  }
}
