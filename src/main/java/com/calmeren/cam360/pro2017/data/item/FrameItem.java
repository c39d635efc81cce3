/*
 * Holds a frame's ids, source link, thumbnail and aspect proportion, and derives from them a
 * numeric ratio and whether the link is a web address. setLink can replace the link, which changes
 * what isOnline reports.
 */
package com.calmeren.cam360.pro2017.data.item;

import android.text.TextUtils;

import com.calmeren.cam360.pro2017.Logger;

public class FrameItem {
    private int id;

    private int categoryId;

    private String link;

    private String thumbnail;

    private String proportion;

    private boolean isDownloading;

    public FrameItem(int id, int categoryId, String link, String thumbnail, String proportion) {
        this.id = id;
        this.categoryId = categoryId;
        this.link = link;
        this.thumbnail = thumbnail;
        this.proportion = proportion;
    }

    /**
     * @return id int
     */
    public int getId() {
        return id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getLink() {
        return link;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getProportion() {
        return proportion;
    }

    /**
     * Parses "W:H" as two integers and divides as float: "4:3" gives about 1.333, and "16:0" gives
     * Infinity rather than an exception. A proportion without ':' or with non-integer parts
     * throws.
     */
    public float getRatio() {
        String [] ratios = proportion.split(":");
        Logger.d(this, "getRatio", "0: " + ratios[0] + ", 1: " + ratios[1]);
        return (float) (Integer.parseInt(ratios[0])) / Integer.parseInt(ratios[1]);
    }

    public boolean isOnline() {
        // Null or empty links are not online; any link starting with "http", https included, is.
        return !TextUtils.isEmpty(link) && link.startsWith("http");
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    public boolean isDownloading() {
        return isDownloading;
    }
}
