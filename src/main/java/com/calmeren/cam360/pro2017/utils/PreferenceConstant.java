package com.calmeren.cam360.pro2017.utils;

/**
 * Preference key names; changing a value orphans anything already stored under the old key.
 */
public final class PreferenceConstant {
    public static final String KEY_FRAME_TYPE = "key_frame_type";
    public static final String KEY_FLASH_MODE = "key_flash_mode";
    public static final String KEY_TIMER_MODE = "key_timer_mode";
    public static final String KEY_TOUCH_TO_CAPTURE_MODE = "key_touch_to_capture_mode";

    public static final String KEY_REGISTER_GCM = "key_register_gcm";
    public static final String KEY_TOKEN_GCM = "key_token_gcm";
}
