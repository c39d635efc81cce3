/*
 * Maps the timer mode int kept in preferences to a TimerMode, steps to the next mode and picks its
 * icon. Unlike the flash lookup, an unknown int falls back to OFF instead of null.
 */
package com.calmeren.cam360.pro2017.camera;

import com.calmeren.cam360.pro2017.data.PreferenceUtils;
import com.calmeren.camera2017.photoeditor.catface.R;

public class TimerHelper {

    public static CameraUtils.TimerMode getTimeMode(int mode) {
        // Starting from OFF means a stored value such as 4 or -1 gives OFF rather than null.
        CameraUtils.TimerMode t = CameraUtils.TimerMode.OFF;
        for (CameraUtils.TimerMode timeMode : CameraUtils.TimerMode.values()) {
            if (timeMode.value() == mode) {
                t = timeMode;
                break;
            }
        }
        return t;
    }

    public static CameraUtils.TimerMode getCurrentTimerMode(PreferenceUtils preferencesUtils) {
        if (preferencesUtils == null) {
            throw new IllegalArgumentException("preferencesUtils cannot be null");
        }
        int timerId = preferencesUtils.getInt("key_timer_mode", CameraUtils.TimerMode.OFF.value());
        return getTimeMode(timerId);
    }

    public static CameraUtils.TimerMode getNextTimerMode(CameraUtils.TimerMode timerMode) {
        if (timerMode == null) {
            throw new IllegalArgumentException("mode cannot be null");
        }
        int position = 0;
        // Finds the argument's position in declaration order; since the argument is non-null and
        // of this enum, the loop always matches.
        for (int i = 0; i < CameraUtils.TimerMode.values().length; i++) {
            if (timerMode == CameraUtils.TimerMode.values()[i]) {
                position = i;
                break;
            }
        }

        int nextPosition = 0;
        // Wraps from the last constant to the first: OFF, 3, 5, 7, then OFF again.
        if (position >= CameraUtils.TimerMode.values().length - 1) {
            nextPosition = 0;
        } else {
            nextPosition = position + 1;
        }

        return CameraUtils.TimerMode.values()[nextPosition];
    }

    public static int getIconTimerMode(CameraUtils.TimerMode timerMode) {
        int timerRes = R.drawable.ic_timer_off_selector;
        // A null argument throws NullPointerException at the switch.
        switch (timerMode) {
            case OFF:
                timerRes = R.drawable.ic_timer_off_selector;
                break;
            case TIME_3_S:
                timerRes = R.drawable.ic_timer_3s_selector;
                break;
            case TIME_5_S:
                timerRes = R.drawable.ic_timer_5s_selector;
                break;
            case TIME_7_S:
                timerRes = R.drawable.ic_timer_7s_selector;
                break;
        }

        return timerRes;
    }
}
