package com.calmeren.cam360.pro2017.view;

import com.calmeren.cam360.pro2017.editphoto.adjust.AdjustAction;

/**
 * Plain mutable holder for one adjust tab: an id, title, two colour resource ids and its
 * AdjustAction. TabRangeBar keeps the current one as the range bar's tag.
 */
public class TabBar {
    private int id;
    private String title;
    private int leftColorRes;
    private int rightColorRes;
    private AdjustAction adjustAction;

    public TabBar(int id, String title, int leftColorRes, int rightColorRes, AdjustAction adjustAction) {
        this.id = id;
        this.title = title;
        this.leftColorRes = leftColorRes;
        this.rightColorRes = rightColorRes;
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

    public int getLeftColorRes() {
        return leftColorRes;
    }

    public void setLeftColorRes(int leftColorRes) {
        this.leftColorRes = leftColorRes;
    }

    public int getRightColorRes() {
        return rightColorRes;
    }

    public void setRightColorRes(int rightColorRes) {
        this.rightColorRes = rightColorRes;
    }
}
