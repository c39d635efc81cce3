/*
 * Groups sticker items under a category id and thumbnail; items stay in the order added, and
 * getItems returns that same live list rather than a copy.
 */
package com.calmeren.cam360.pro2017.data.item;

import java.util.ArrayList;
import java.util.List;

public class StickerCategory {

    private int id;

    private String name;

    private String thumbnail;

    private final List<StickerItem> listItems = new ArrayList<StickerItem>();

    public StickerCategory(int id, String name, String thumbnail) {
        this.id = id;
        this.name = name;
        this.thumbnail = thumbnail;
    }

    public int getId() {
        return id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void addItem(StickerItem item) {
        listItems.add(item);
    }

    public List<StickerItem> getItems() {
        return listItems;
    }
}
