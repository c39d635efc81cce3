/*
 * Stateless static helpers for the app: dp-to-pixel conversion, number, size and date formatting,
 * device and network queries, and camera size lookups. The three camera lookups read the camera's
 * current parameters and share one private scan that keeps the size with the largest pixel area.
 */
package com.calmeren.cam360.pro2017.utils;

import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Small static helpers: units, formatting, device, network and camera sizes.
 */
public class CommonMethod {

    public static float convertDpToPixel(float dp, Context context) {
        // Scales by the display density factor: with density 2.0, 16 dp gives 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Pads to at least two digits: 5 -> "05", 2017 stays "2017".
     */
    public static String formatNumberDigit(int number) {
        return String.format(Locale.US, "%02d", number);
    }

    public static String formatFileSize(long size) {
        if (size < 1024) return size + " B";
        // The exponent picks the unit: 1536 bytes gives log(1536)/log(1024) ≈ 1.06, so exp is 1,
        // the prefix is 'K' and the text is '1.5 KB'; sizes under 1024 return early, so exp is
        // never 0 here.
        int exp = (int) (Math.log(size) / Math.log(1024));
        return String.format(Locale.US, "%.1f %sB", size / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
    }

    public static String formatDateTime(long ms) {
        // Uses the device's default locale and time zone, so the same instant reads differently on
        // different devices.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(ms));
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive; it keeps a model that already starts with its maker's
        // name from repeating it.
        return model.startsWith(manufacturer) ? model : manufacturer + " " + model;
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which counts as not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static CameraSize getHighestPreviewSize(Camera camera) {
        return getHighestSize(camera.getParameters().getSupportedPreviewSizes());
    }

    public static CameraSize getHighestPictureSize(Camera camera) {
        return getHighestSize(camera.getParameters().getSupportedPictureSizes());
    }

    /**
     * 0x0 when the camera lists no video sizes.
     */
    public static CameraSize getHighestVideoRecordSize(Camera camera) {
        return getHighestSize(camera.getParameters().getSupportedVideoSizes());
    }

    public static String getFocusMode(Camera camera) {
        return camera.getParameters().getFocusMode();
    }

    private static CameraSize getHighestSize(List<Camera.Size> sizes) {
        int width = 0;
        int height = 0;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Strictly greater, so among sizes of equal area the first one listed wins.
                if (size.width * size.height > width * height) {
                    width = size.width;
                    height = size.height;
                }
            }
        }
        return new CameraSize(width, height);
    }
}
