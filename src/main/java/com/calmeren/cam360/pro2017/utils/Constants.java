/*
 * Holds two shared static constants: an int width limit and a string key.
 */
package com.calmeren.cam360.pro2017.utils;

public final class Constants {
    public static final int WIDTH_MAX_PHOTO_EDIT = 400;
    public static final String MSG_GCM_ALERT_SHOW = "msg_gcm_alert_show";
}
