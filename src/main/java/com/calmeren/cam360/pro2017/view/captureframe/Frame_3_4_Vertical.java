/*
 * Declares one column of two stacked 3:4 cells, each 50 by 66 pixels after truncation, so the view
 * is 50 by 132.
 */
package com.calmeren.cam360.pro2017.view.captureframe;

import android.content.Context;

public class Frame_3_4_Vertical extends CaptureFrame {

    public Frame_3_4_Vertical(Context context) {
        super(context);
    }

    @Override
    public int getHorizontalFrameCount() {
        return 1;
    }

    @Override
    public int getVerticalFrameCount() {
        return 2;
    }

    @Override
    public int getWidthRatio() {
        return 3;
    }

    @Override
    public int getHeightRatio() {
        return 4;
    }
}
