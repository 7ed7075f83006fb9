/*
 * Declares the custom JPush message permission string as a constant.
 */
package com.britevel.dadangjia;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.britevel.shopdadangjia.permission.JPUSH_MESSAGE";
  }
}
