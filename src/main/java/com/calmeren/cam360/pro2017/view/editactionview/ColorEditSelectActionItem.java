/*
 * A selectable menu item that also carries a TabBar reference. The reference is null until setTab
 * is called and is otherwise only stored and returned.
 */
package com.calmeren.cam360.pro2017.view.editactionview;

import com.calmeren.cam360.pro2017.view.TabBar;

public class ColorEditSelectActionItem extends EditSelectActionItem {

    private TabBar mTab;

    public ColorEditSelectActionItem(int id, String title, int iconResUnselected, int iconResSelected) {
        super(id,title,iconResUnselected,iconResSelected);
    }

    public void setTab(TabBar tab) {
        mTab = tab;
    }

    public TabBar getTab() {
        return mTab;
    }
}
