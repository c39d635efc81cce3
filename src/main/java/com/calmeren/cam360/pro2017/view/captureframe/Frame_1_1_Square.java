/*
 * Declares a 2x2 grid of 1:1 cells, filled left to right and then top to bottom, so the view is
 * 100 by 100 pixels.
 */
package com.calmeren.cam360.pro2017.view.captureframe;

import android.content.Context;

public class Frame_1_1_Square extends CaptureFrame {

    public Frame_1_1_Square(Context context) {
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
        return 1;
    }

    @Override
    public int getHeightRatio() {
        return 1;
    }
}
