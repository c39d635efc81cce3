package com.calmeren.cam360.pro2017.view.editactionview;

import android.support.annotation.DrawableRes;

/**
 * One action of an action bar: an id the screen switches on, a title and an icon.
 */
public class EditActionItem {

    private int id;
    private String title;
    private int iconRes;

    public EditActionItem(int id, String title, @DrawableRes int iconRes) {
        this.id = id;
        this.title = title;
        this.iconRes = iconRes;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @DrawableRes
    public int getIconRes() {
        return iconRes;
    }
}
