/*
 * Wraps the three View.MeasureSpec mode constants in an enum; getMode strips the size bits from a
 * packed measure spec and returns the constant whose value matches.
 */
package com.calmeren.cam360.pro2017.view.rangebar;

import android.view.View;

/**
 * Represents the different measure mode types.
 */
public enum MeasureSpecMode {

    AT_MOST(View.MeasureSpec.AT_MOST),
    EXACTLY(View.MeasureSpec.EXACTLY),
    UNSPECIFIED(View.MeasureSpec.UNSPECIFIED);

    private final int mModeValue;

    MeasureSpecMode(int modeValue) {
        mModeValue = modeValue;
    }

    public int getModeValue() {
        return mModeValue;
    }

    public static MeasureSpecMode getMode(int measureSpec) {
        int modeValue = View.MeasureSpec.getMode(measureSpec);
        for(MeasureSpecMode measureSpecMode : MeasureSpecMode.values()) {
            if(measureSpecMode.getModeValue() == modeValue) {
                return measureSpecMode;
            }
        }
        // Null when the extracted mode matches none of the three constants.
        return null;
    }

}
