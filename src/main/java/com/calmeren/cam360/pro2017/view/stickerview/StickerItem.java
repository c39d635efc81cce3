package com.calmeren.cam360.pro2017.view.stickerview;

/**
 * A sticker in StickerView's grid, drawn from a drawable resource.
 */
public class StickerItem {

    private int id;

    private int iconRes;

    public StickerItem(int id, int iconRes) {
        this.id = id;
        this.iconRes = iconRes;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }
}
