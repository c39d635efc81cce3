/*
 * Groups frame items under a category id and thumbnail, flagged as animated or not (false until
 * set), and finds an item by its id.
 */
package com.calmeren.cam360.pro2017.data.item;

import java.util.ArrayList;
import java.util.List;

public class FrameCategory {

    private int id;

    private String name;

    private String thumbnail;

    private boolean isAnimation;

    private final List<FrameItem> listItems = new ArrayList<FrameItem>();

    public FrameCategory(int id, String name, String thumbnail) {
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

    public boolean isAnimation() {
        return isAnimation;
    }

    public void setIsAnimation(boolean isAnimation) {
        this.isAnimation = isAnimation;
    }

    public void addItem(FrameItem item) {
        listItems.add(item);
    }

    /**
     * Returns the live list, so items added later through addItem show up in it.
     */
    public List<FrameItem> getItems() {
        return listItems;
    }

    /**
     * Linear search that returns the first item whose id matches, or null when none does,
     * including on an empty category.
     */
    public FrameItem getFrameItem(int frameId) {
        for (FrameItem item : listItems) {
            if (item.getId() == frameId) {
                return item;
            }
        }
        return null;
    }
}
