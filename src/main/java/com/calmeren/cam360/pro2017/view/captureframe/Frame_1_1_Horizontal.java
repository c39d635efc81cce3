/*
 * Declares a grid of two 1:1 cells side by side, so slots 1 and 2 each draw 50 by 50 pixels and
 * the view is 100 by 50.
 */
package com.calmeren.cam360.pro2017.view.captureframe;

import android.content.Context;

public class Frame_1_1_Horizontal extends CaptureFrame {

    public Frame_1_1_Horizontal(Context context) {
        super(context);
    }

    @Override
    public int getHorizontalFrameCount() {
        return 2;
    }

    @Override
    public int getVerticalFrameCount() {
        return 1;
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
