package com.alnora.free.myt.music;

/**
 * Holds the permission name strings declared for this package.
 */
public final class Manifest {

  public static final class permission {
    /** Permission to use C2D messaging in GCM */
    public static final String C2D_MESSAGE = "com.alnora.free.myt.music.permission.C2D_MESSAGE";
  }
}
