package com.cyriren.ads;

import android.content.Context;

/**
 * Stands in for the Google Analytics trackers (not served here): keeps the calls, tracks nothing.
 */
public class AnalyticsTrackers {

    public enum Target {
        APP
    }

    private static AnalyticsTrackers sInstance;

    public static synchronized void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new AnalyticsTrackers();
        }
    }

    public static synchronized AnalyticsTrackers getInstance() {
        return sInstance;
    }

    public synchronized void get(Target target) {
    }
}
