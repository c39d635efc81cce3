package com.calmeren.cam360.pro2017.fragment.settings;

/**
 * A row of the settings menu: a menu (id, icon, title string id) or a divider. The title is kept as
 * a string id so a language change shows it in the new language.
 */
public class SettingMenuItem {

    public enum Type {
        MENU, DIVIDER
    }

    private int id;
    private int iconRes;
    private int title;
    private Type type;

    public SettingMenuItem(int id, int iconRes, int title) {
        this.id = id;
        this.iconRes = iconRes;
        this.title = title;
        this.type = Type.MENU;
    }

    /**
     * A divider row.
     */
    public SettingMenuItem() {
        this.type = Type.DIVIDER;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitle() {
        return title;
    }

    public Type getType() {
        return type;
    }
}
