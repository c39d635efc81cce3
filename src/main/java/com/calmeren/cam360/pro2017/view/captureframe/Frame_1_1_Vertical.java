/*
 * Declares one column of two 1:1 cells stacked top to bottom, so each slot draws 50 by 50 and the
 * view is 50 by 100 pixels.
 */
package com.calmeren.cam360.pro2017.view.captureframe;

import android.content.Context;

public class Frame_1_1_Vertical extends CaptureFrame {

    public Frame_1_1_Vertical(Context context) {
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
        return 1;
    }

    @Override
    public int getHeightRatio() {
        return 1;
    }
}
