/*
 * Starts the application by preparing shared preferences, an HTTP client and the ad state, then
 * fetches an ad configuration in the background. onCreate resets the popup timestamps, creates the
 * txt folder that caches the configuration, and launches controlAds. That task first looks up the
 * country from an IP-info service, then requests the configuration, and falls back to the cached
 * file or a default BaseConfig. popup is created when the task finishes, so showPopup does nothing
 * before then, and Popup reads the baseConfig that the task filled in.
 */
package com.cyriren.ads;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class BaseApplication extends Application {
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private Gson gson;
    private OkHttpClient okHttpClient;

    /**
     * Starts as a default config so it holds a non-null value before the background fetch replaces
     * it.
     */
    public BaseConfig baseConfig = new BaseConfig();
    public Popup popup;

    @Override
    public void onCreate() {
        super.onCreate();

        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = pref.edit();

        gson = new Gson();

        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(Utils.REQUEST_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(Utils.REQUEST_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(Utils.REQUEST_TIME_OUT, TimeUnit.SECONDS)
                .build();

        resetPopupTimes();

        //make folder txt
        new File(getFilesDir().getPath() + "/txt/").mkdirs();

        new controlAds().execute();

        AnalyticsTrackers.initialize(getApplicationContext());
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
    }

    /**
     * Runs on every start of the application object. The shown and clicked times go to 0, so only
     * the start-time gate in Popup.showPopup can hold back the first popup, and the start time is
     * set to now.
     */
    private void resetPopupTimes() {
        editor.putLong(Utils.PREF_TIME_CLICKED_POPUP, 0);
        editor.putLong(Utils.PREF_TIME_SHOWED_POPUP, 0);
        editor.putLong(Utils.PREF_TIME_START_APP, Calendar.getInstance().getTimeInMillis());
        editor.commit();
    }

    public void showPopup() {
        if (popup != null) popup.showPopup();
    }

    public boolean isPurchase() {
        return pref.getBoolean(Utils.PREF_PURCHASE_REMOVE_ADS, false);
    }

    public void setPurchase(boolean b) {
        editor.putBoolean(Utils.PREF_PURCHASE_REMOVE_ADS, b);
        editor.commit();
    }

    class controlAds extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            String resultIpInfo = "";
            try {
                // The raw IP-info body stays in resultIpInfo even if the country field fails to
                // parse, because the config URL below is built from it. If the request fails, it
                // stays empty.
                Request request = new Request.Builder().url(Utils.API_IPINFO).build();
                Response response = okHttpClient.newCall(request).execute();

                if (response.isSuccessful()) {
                    resultIpInfo = response.body().string();
                    JSONObject jsonObject = new JSONObject(resultIpInfo);
                    Utils.setCountry(getApplicationContext(), jsonObject.getString("country"));
                } else response.close();
            } catch (Exception e) {
                Log.e("error get ipInfo: " + e.getMessage());
            }

            try {
                Request configRequest = new Request.Builder().url(Utils.getApiControlAds(getApplicationContext(), resultIpInfo)).build();
                Response configResponse = okHttpClient.newCall(configRequest).execute();
                if (configResponse.isSuccessful()) {
                    String result = configResponse.body().string();
                    // A successful reply becomes the live config and also overwrites txt/base.txt.
                    // The two fallback paths read that file when the server answers with an error
                    // or cannot be reached.
                    baseConfig = gson.fromJson(result, BaseConfig.class);

                    Utils.writeTxtFile(getApplicationContext(), new File(getApplicationContext().getFilesDir().getPath() + "/txt/base.txt"), result);
                } else {
                    configResponse.close();
                    File fileBase = new File(getApplicationContext().getFilesDir().getPath() + "/txt/base.txt");
                    if (fileBase.exists()) {
                        baseConfig = gson.fromJson(Utils.readTxtFile(fileBase), BaseConfig.class);
                    } else baseConfig = new BaseConfig();
                }

            } catch (Exception e) {
                Log.e("error get base: " + e.getMessage());

                File fileBase = new File(getApplicationContext().getFilesDir().getPath() + "/txt/base.txt");
                if (fileBase.exists()) {
                    baseConfig = gson.fromJson(Utils.readTxtFile(fileBase), BaseConfig.class);
                } else baseConfig = new BaseConfig();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Built in onPostExecute, on the main thread, once baseConfig is settled, because the
            // Popup constructor reads the ad keys from it.
            popup = new Popup(getApplicationContext());
        }
    }

}
