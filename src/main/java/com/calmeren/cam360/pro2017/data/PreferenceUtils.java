/*
 * Wraps the default SharedPreferences behind typed get and set calls; each setter writes with
 * apply, so readers see the value at once while it reaches disk in the background.
 */
package com.calmeren.cam360.pro2017.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's settings in the default SharedPreferences.
 */
public class PreferenceUtils {
    private SharedPreferences mPreferences;

    private PreferenceUtils(Context context) {
        // Taking the application context keeps the wrapper from holding on to the activity that
        // created it.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static PreferenceUtils newInstance(Context context) {
        return new PreferenceUtils(context);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void setString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
