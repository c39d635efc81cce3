/*
 * Creates a RelativeLayout containing one ImageView built in code; all three constructors end in
 * initView, so the icon exists before getIconView can be called. The icon wraps its content and
 * scales with FIT_CENTER while keeping its aspect ratio; AdapterStickerItem fills it for each grid
 * cell.
 */
package com.calmeren.cam360.pro2017.view.stickerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * This is used to show sticker item
 */
public class StickerItemView extends RelativeLayout {

    private ImageView mIconView;

    public StickerItemView(Context context) {
        this(context, null);
    }

    public StickerItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mIconView = new ImageView(context);
        mIconView.setAdjustViewBounds(true);
        mIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.addView(mIconView, layoutParams);
    }


    public ImageView getIconView() {
        return mIconView;
    }
}
