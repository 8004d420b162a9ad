/*
 * Carries a title, a path and a total time in milliseconds on top of BroadcastItem. Each value is
 * stored exactly as given, with no null or range check. Only the path and the time can be read
 * back.
 */
package com.alnora.free.myt.music.domlar;

/**
 * A list entry that can be played: a BroadcastItem with its title, its path (a local file or a
 * stream address) and its total time in milliseconds.
 */
public class ExistBrodcastItem extends BroadcastItem {

    private String title;
    private String path;
    private int itemTotaltime;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getItemTotaltime() {
        return itemTotaltime;
    }

    public void setItemTotaltime(int itemTotaltime) {
        this.itemTotaltime = itemTotaltime;
    }
}
