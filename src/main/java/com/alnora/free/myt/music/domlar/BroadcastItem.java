/*
 * Mutable record of one item: six text fields (itemName, itemSurname, the listen and download
 * addresses, itemPer and a time), two flags and an integer progress, each read and set through a
 * plain accessor with no checks or conversion.
 */
package com.alnora.free.myt.music.domlar;

public class BroadcastItem {

    private String itemName;
    private String itemSurname;
    private String itemListenAdress;
    private String itemDownloadAdress;
    private String itemPer;
    /**
     * The time is kept as text, not as a number.
     */
    private String time;
    /**
     * got and getting have no access modifier, so code in this package can set them directly as
     * well as through the setters.
     */
    boolean got;
    boolean getting;
    /**
     * Any int is accepted; no range is enforced here.
     */
    private int progress;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemSurname() {
        return itemSurname;
    }

    public void setItemSurname(String itemSurname) {
        this.itemSurname = itemSurname;
    }

    public String getItemListenAdress() {
        return itemListenAdress;
    }

    public void setItemListenAdress(String itemListenAdress) {
        this.itemListenAdress = itemListenAdress;
    }

    public String getItemDownloadAdress() {
        return itemDownloadAdress;
    }

    public void setItemDownloadAdress(String itemDownloadAdress) {
        this.itemDownloadAdress = itemDownloadAdress;
    }

    public String getItemPer() {
        return itemPer;
    }

    public void setItemPer(String itemPer) {
        this.itemPer = itemPer;
    }

    public boolean isGot() {
        return got;
    }

    public void setGot(boolean got) {
        this.got = got;
    }

    public boolean isGetting() {
        return getting;
    }

    public void setGetting(boolean getting) {
        this.getting = getting;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
