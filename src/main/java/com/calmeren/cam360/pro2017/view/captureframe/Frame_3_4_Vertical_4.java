/*
 * Declares one column of four stacked 3:4 cells, each 50 by 66 pixels, so the view is 50 by 264
 * pixels.
 */
package com.calmeren.cam360.pro2017.view.captureframe;

import android.content.Context;

public class Frame_3_4_Vertical_4 extends CaptureFrame {

    public Frame_3_4_Vertical_4(Context context) {
        super(context);
    }

    @Override
    public int getHorizontalFrameCount() {
        return 1;
    }

    @Override
    public int getVerticalFrameCount() {
        return 4;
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
