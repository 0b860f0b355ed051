/*
 * Holds the app's custom permission name as a constant for code to use.
 */
package com.pribelio.ebag.teacher;

public final class Manifest {
  public static final class permission {
    public static final String teacher = "getui.permission.GetuiService.com.yzy.ebag.teacher";
  }
}
