/*
 * Shared app-wide constants: a permission request code, a folder path and a base URL.
 */
package com.alnora.free.myt.music.Utiller;

public class Constants {

    public static final int MY_PERMISSION_REQUEST=1;
    public static String REPOSITORY_PATH="/Evren/";
    public static String BroadcastBaseUrl="https://mp3pn.info/search/s/f/";
}
