package com.cyriren.ads;

/**
 * Logs the ads module's messages under one fixed tag.
 */
public class Log {
    private static final String TAG = "cyriren.ads";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

    public static void v(String msg) {
        android.util.Log.v(TAG, msg);
    }
}
