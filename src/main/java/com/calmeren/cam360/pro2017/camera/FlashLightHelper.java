/*
 * Turns the flash mode int kept in preferences into a FlashMode, a lowercase mode string, an icon,
 * or the next mode in the AUTO, ON, OFF, TORCH cycle. Each int-taking method goes through
 * getFlashMode first, so they all share its mapping from value() back to a constant.
 */
package com.calmeren.cam360.pro2017.camera;

import com.calmeren.cam360.pro2017.data.PreferenceUtils;
import com.calmeren.camera2017.photoeditor.catface.R;

public final class FlashLightHelper {

    private FlashLightHelper() {

    }

    public static int getCurrentFlashLightMode(PreferenceUtils preferenceUtils) {
        if (preferenceUtils == null) {
            throw new IllegalArgumentException("preferenceUtils cannot be null");
        }
        // Reads key_flash_mode and falls back to AUTO's value 0 when nothing is stored yet.
        return preferenceUtils.getInt("key_flash_mode", CameraUtils.FlashMode.AUTO.value());
    }

    /**
     * Returns null for any int other than 0 to 3; the methods below then switch on that null and
     * throw NullPointerException.
     */
    public static CameraUtils.FlashMode getFlashMode(int mode) {
        CameraUtils.FlashMode flashMode = null;
        for (CameraUtils.FlashMode fm : CameraUtils.FlashMode.values()) {
            if (fm.value() == mode) {
                flashMode = fm;
                break;
            }
        }
        return flashMode;
    }

    public static String getFlashLightModeCamera(int currentFlashMode) {
        String flashMode = "auto";
        CameraUtils.FlashMode mode = getFlashMode(currentFlashMode);
        switch (mode) {
            case AUTO:
                flashMode = "auto";
                break;
            case ON:
                flashMode = "on";
                break;
            case OFF:
                flashMode = "off";
                break;
            case TORCH:
                flashMode = "torch";
                break;
        }
        return flashMode;
    }


    /**
     * Advances one step and wraps: 0 gives 1, 1 gives 2, 2 gives 3 and 3 gives 0, so four taps
     * return to the start.
     */
    public static int getNextFlashLightMode(int currentFlashMode) {
        CameraUtils.FlashMode mode = getFlashMode(currentFlashMode);
        int nextMode = CameraUtils.FlashMode.AUTO.value();
        switch (mode) {
            case AUTO:
                nextMode = CameraUtils.FlashMode.ON.value();
                break;
            case ON:
                nextMode = CameraUtils.FlashMode.OFF.value();
                break;
            case OFF:
                nextMode = CameraUtils.FlashMode.TORCH.value();
                break;
            case TORCH:
                nextMode = CameraUtils.FlashMode.AUTO.value();
                break;
        }
        return nextMode;
    }

    public static String getNextFlashLightModeCamera(int currentFlashMode) {
        // Example: current mode 2 (OFF) gives next mode 3, which maps to torch.
        int nextMode = getNextFlashLightMode(currentFlashMode);
        return getFlashLightModeCamera(nextMode);
    }

    /**
     * Picks a selector drawable for each mode; AUTO's icon is also the starting value.
     */
    public static int getFlashModeIcon(int mode) {
        CameraUtils.FlashMode flashMode = getFlashMode(mode);
        int iconRes = R.drawable.ic_flash_auto_selector;
        switch (flashMode) {
            case AUTO:
                iconRes = R.drawable.ic_flash_auto_selector;
                break;
            case ON:
                iconRes = R.drawable.ic_flash_on_selector;
                break;
            case OFF:
                iconRes = R.drawable.ic_flash_off_selector;
                break;
            case TORCH:
                iconRes = R.drawable.ic_flash_torch_selector;
                break;
        }
        return iconRes;
    }
}
