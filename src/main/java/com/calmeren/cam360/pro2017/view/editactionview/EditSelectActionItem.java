/*
 * A menu item with one icon per selection state and a selected flag that starts as false.
 */
package com.calmeren.cam360.pro2017.view.editactionview;

import android.support.annotation.DrawableRes;

public class EditSelectActionItem extends EditActionItem {

    private int iconResUnselected;
    private int iconResSelected;
    private boolean selected;

    public EditSelectActionItem(int id, String title, @DrawableRes int iconResUnselected, @DrawableRes int iconResSelected) {
        // The unselected icon is also passed as the base icon, so getIconRes returns it.
        super(id, title, iconResUnselected);
        this.iconResUnselected = iconResUnselected;
        this.iconResSelected = iconResSelected;
    }

    @DrawableRes
    public int getIconResUnselected() {
        return iconResUnselected;
    }

    @DrawableRes
    public int getIconResSelected() {
        return iconResSelected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only stores the flag. The view shows the change after its next bind, for example through
     * notifyUpdateChange.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
