/*
 * Declares two 3:4 cells side by side. Each cell is 50 wide and 4 * 50 / 3 = 66 high, so the view
 * is 100 by 66.
 */
package com.calmeren.cam360.pro2017.view.captureframe;

import android.content.Context;

public class Frame_3_4_Horizontal extends CaptureFrame {

    public Frame_3_4_Horizontal(Context context) {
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
        return 3;
    }

    @Override
    public int getHeightRatio() {
        return 4;
    }
}
