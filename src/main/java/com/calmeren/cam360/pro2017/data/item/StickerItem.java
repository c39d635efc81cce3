/*
 * Holds a sticker's ids, its image path and a download flag; setPath can replace the path, which
 * changes what isOnline reports.
 */
package com.calmeren.cam360.pro2017.data.item;

import android.text.TextUtils;

public class StickerItem {

    private int id;

    private String path;

    private int categoryId;

    private boolean isDownloading;

    public StickerItem(int id, int categoryId, String path) {
        this.id = id;
        this.categoryId = categoryId;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    public boolean isOnline() {
        // Null or empty paths count as not online; any path starting with "http", https included,
        // counts as online.
        return !TextUtils.isEmpty(path) ? path.startsWith("http") : false;
    }
}
