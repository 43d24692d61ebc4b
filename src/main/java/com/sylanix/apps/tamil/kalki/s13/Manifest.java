package com.sylanix.apps.tamil.kalki.s13;

/**
 * Holds the C2D_MESSAGE permission name.
 *
 */

public final class Manifest
{

  public static final class permission
  {
    /**
     * The string must match the permission name declared for this package, so a package rename has
     * to change it too.
     */
    public static final String C2D_MESSAGE =
            "com.sylanix.apps.tamil.kalki.s13.permission.C2D_MESSAGE";  //$NON-NLS-1$
  }
}
