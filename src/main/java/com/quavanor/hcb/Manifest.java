/*
 * Holds the push service permission name as a string constant.
 */
package com.quavanor.hcb;

public final class Manifest
{
  public static final class permission
  {
    public static final String hcb = "getui.permission.GetuiService.com.ldfs.hcb";
  }
}
