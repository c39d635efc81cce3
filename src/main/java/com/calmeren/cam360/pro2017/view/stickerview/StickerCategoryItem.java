package com.calmeren.cam360.pro2017.view.stickerview;

import java.util.List;

/**
 * A sticker category shown by StickerView: its icon in the category row, its stickers in the grid.
 */
public class StickerCategoryItem {

    private int id;

    private int iconRes;

    private List<StickerItem> listSticker;

    public StickerCategoryItem(int id, int iconRes, List<StickerItem> listSticker) {
        this.id = id;
        this.iconRes = iconRes;
        this.listSticker = listSticker;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public List<StickerItem> getListSticker() {
        return listSticker;
    }
}
