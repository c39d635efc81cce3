/*
 * Declares a 2x2 grid of 3:4 cells, each 50 by 66 pixels, filled row by row, so the view is 100 by
 * 132.
 */
package com.calmeren.cam360.pro2017.view.captureframe;

import android.content.Context;

public class Frame_3_4_Square extends CaptureFrame {

    public Frame_3_4_Square(Context context) {
        super(context);
    }

    @Override
    public int getHorizontalFrameCount() {
        return 2;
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
