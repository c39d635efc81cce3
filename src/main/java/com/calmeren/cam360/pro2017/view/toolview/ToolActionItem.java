package com.calmeren.cam360.pro2017.view.toolview;

/**
 * One entry of a ToolView: an id, an icon and an optional title (0 = none). Every item is an
 * ACTION, so ToolView makes it clickable.
 */
public class ToolActionItem {

    public enum Type {
        ACTION
    }

    private int mId;
    private int mIconRes;
    private int mTitleRes;
    private Type mType = Type.ACTION;

    public ToolActionItem(int id, int iconRes, int titleRes) {
        this.mId = id;
        this.mIconRes = iconRes;
        this.mTitleRes = titleRes;
    }

    public ToolActionItem(int id, int iconRes) {
        this(id, iconRes, 0);
    }

    public int getId() {
        return mId;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public int getTitleRes() {
        return mTitleRes;
    }

    public Type getType() {
        return mType;
    }
}
