/*
 * Keeps one selected ExistBrodcastItem in a static field shared by every caller; it is null until
 * setItem runs.
 */
package com.alnora.free.myt.music.domlar;

public class CurrentItem {

    static ExistBrodcastItem item;

    private CurrentItem(){
        item = null;
    }

    public static ExistBrodcastItem getItem() {
        return item;
    }

    public static void setItem(ExistBrodcastItem item) {
        CurrentItem.item = item;
    }
}
