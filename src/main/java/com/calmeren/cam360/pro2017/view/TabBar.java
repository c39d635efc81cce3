/*
 * Defines TabBar, the data object that TabRangeBar passes to its listener. Nothing here validates
 * or links the fields, and every setter overwrites its field in place.
 */
package com.calmeren.cam360.pro2017.view;

import com.calmeren.cam360.pro2017.editphoto.adjust.AdjustAction;

/**
 * Plain mutable holder for one adjust tab: an id, title, two colour values and its
 * AdjustAction. TabRangeBar keeps the current one as the range bar's tag.
 */
public class TabBar {
    private int id;
    private String title;
    private int leftColor;
    private int rightColor;
    private AdjustAction adjustAction;

    /**
     * Stores each argument as given with no null checks, so title and adjustAction may be null.
     */
    public TabBar(int id, String title, int leftColor, int rightColor, AdjustAction adjustAction) {
        this.id = id;
        this.title = title;
        this.leftColor = leftColor;
        this.rightColor = rightColor;
        this.adjustAction = adjustAction;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public AdjustAction getAdjustAction() {
        return adjustAction;
    }

    public void setAdjustAction(AdjustAction adjustAction) {
        this.adjustAction = adjustAction;
    }

    public int getLeftColor() {
        return leftColor;
    }

    public void setLeftColor(int leftColor) {
        this.leftColor = leftColor;
    }

    public int getRightColor() {
        return rightColor;
    }

    public void setRightColor(int rightColor) {
        this.rightColor = rightColor;
    }
}
