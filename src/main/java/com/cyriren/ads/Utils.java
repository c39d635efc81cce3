/*
 * Constants and static helpers for the ads module: preference keys, the config address builder,
 * UTF-8 text file read and write, an MD5 hex digest and the device's Android ID. The file helpers
 * log failures instead of throwing.
 */
package com.cyriren.ads;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keys, service addresses and small file/device helpers of the ads module.
 */
public class Utils {
    public static final int REQUEST_TIME_OUT = 10;

    /**
     * Keys into the app's default SharedPreferences; setCountry is the writer of PREF_COUNTRY.
     */
    public static final String PREF_TIME_CLICKED_POPUP = "pref_time_clicked_popup";
    public static final String PREF_TIME_SHOWED_POPUP = "pref_time_showed_popup";
    public static final String PREF_TIME_START_APP = "pref_time_start_app";
    public static final String PREF_PURCHASE_REMOVE_ADS = "pref_purchase_remove_ads";
    public static final String PREF_COUNTRY = "pref_country";

    // The ad service's addresses (placeholders: nothing here serves them, so the app falls back to
    // its cached or default config).
    public static final String API_IPINFO = "http://ipinfo.ads.example/json";
    private static final String API_CONTROL_ADS = "http://control.ads.example/config.php";

    public static boolean isDebugging = false;

    public static void setCountry(Context context, String country) {
        // apply() writes to disk in the background, so the call returns before the value is
        // stored, though reads from the same preferences see it at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_COUNTRY, country).apply();
    }

    /**
     * The ads-config address for this app, with the ip lookup's reply (may be empty).
     */
    public static String getApiControlAds(Context context, String ipInfo) {
        // appendQueryParameter encodes each value, so an ip reply with JSON characters, or an
        // empty one, still gives a valid query.
        return Uri.parse(API_CONTROL_ADS).buildUpon()
                .appendQueryParameter("package", context.getPackageName())
                .appendQueryParameter("ipinfo", ipInfo)
                .build().toString();
    }

    public static void writeTxtFile(Context context, File file, String content) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(Charset.forName("UTF-8")));
        } catch (IOException e) {
            // An IOException is logged, not thrown, and the stream is closed either way.
            Log.e("error write " + file + ": " + e.getMessage());
        }
    }

    public static String readTxtFile(File file) {
        // The buffer is sized from the file length before reading; a missing file has length 0 and
        // then fails to open.
        byte[] buffer = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            // read may return fewer bytes than asked for, so the loop goes on until the buffer is
            // full or the stream ends.
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0) break;
                read += n;
            }
        } catch (IOException e) {
            Log.e("error read " + file + ": " + e.getMessage());
            return "";
        }
        return new String(buffer, Charset.forName("UTF-8"));
    }

    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest(s.getBytes(Charset.forName("UTF-8")))) {
                // %02x writes each byte, negative ones included, as two lowercase hex digits,
                // giving 32 characters for the 16-byte digest.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
