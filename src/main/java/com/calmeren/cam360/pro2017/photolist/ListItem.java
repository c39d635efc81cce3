/*
 * Holds the fields common to album entries (id, data string, display name, size, modification
 * time, orientation, width and height) as plain getters and setters, while each subclass reports
 * its Type.
 */
package com.calmeren.cam360.pro2017.photolist;

import java.io.Serializable;

/**
 * A media row of the album (photo, video) or a folder of them. Serializable so it can travel as an
 * intent extra.
 */
public abstract class ListItem implements Serializable {

    /**
     * A folder is a ListItem too, so folders and media can share one list and be told apart by
     * getListItemType.
     */
    public enum Type {PHOTO, VIDEO, FOLDER}

    /**
     * Unset fields stay at 0 or null; nothing here checks or derives them.
     */
    private int id;
    private String data;
    private String displayName;
    private long size;
    private long dateModified;
    private int orientation;
    private int width;
    private int height;

    public abstract Type getListItemType();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
