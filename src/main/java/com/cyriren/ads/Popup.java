/*
 * Loads and shows interstitial ads from AdMob or Facebook, chosen by the popup network string in
 * the application's baseConfig, and skips them when the remove-ads purchase flag is set. The
 * constructor initialises MobileAds with the configured app id and then loads an ad. Later,
 * showPopup checks three time gates kept in shared preferences before showing it. BaseApplication
 * resets those preferences at start-up, the ad listeners here write the click time, and showPopup
 * writes the shown time.
 */
package com.cyriren.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;

public class Popup {
    private Context context;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private BaseApplication baseApplication;
    private InterstitialAd mInterstitialAdmob;
    private AdRequest admobRequest;
    private com.facebook.ads.InterstitialAd mInterstitialFacebook;

    public Popup(Context context) {
        this.context = context;

        pref = PreferenceManager.getDefaultSharedPreferences(this.context);
        editor = pref.edit();

        // The context's application object must be a BaseApplication, otherwise this cast throws.
        // Its baseConfig supplies every key and timing value used below.
        baseApplication = ((BaseApplication) context.getApplicationContext());

        MobileAds.initialize(context, baseApplication.baseConfig.getKey().getAdmob().getAppid());

        loadAds();
    }

    private void loadAds() {
        if (baseApplication.isPurchase()) {
            Log.d("da thanh toan remove ads. khong hien quang cao");
        } else {
            // Only the exact string admob selects AdMob; any other value falls through to
            // Facebook.
            if (baseApplication.baseConfig.getAds_network_new().getPopup().equals("admob")) {
                mInterstitialAdmob = new InterstitialAd(context);
                mInterstitialAdmob.setAdUnitId(baseApplication.baseConfig.getKey().getAdmob().getPopup());
                mInterstitialAdmob.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        // Loading again on close means the next showPopup call can find a ready
                        // ad.
                        mInterstitialAdmob.loadAd(admobRequest);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.d("loadded popup admob.");
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        Log.e("error load popup admob: " + i);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Leaving the app through the ad counts as a click; the stored time feeds
                        // the click gate in showPopup.
                        editor.putLong(Utils.PREF_TIME_CLICKED_POPUP, Calendar.getInstance().getTimeInMillis());
                        editor.commit();
                        super.onAdLeftApplication();
                    }
                });

                // The fixed test device is added in both branches; when debugging, this device is
                // also registered by the upper-case MD5 of its device ID.
                if (Utils.isDebugging) {
                    String android_id = Utils.md5(Utils.getDeviceID(context)).toUpperCase();
                    admobRequest = new AdRequest.Builder()
                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                            .addTestDevice(android_id)
                            .build();
                } else {
                    admobRequest = new AdRequest.Builder()
                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                            .build();
                }

                mInterstitialAdmob.loadAd(admobRequest);

            } else {
                mInterstitialFacebook = new com.facebook.ads.InterstitialAd(context, baseApplication.baseConfig.getKey().getFacebook().getPopup());
                mInterstitialFacebook.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // As with AdMob, the next ad is loaded once the current one is dismissed.
                        mInterstitialFacebook.loadAd();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.e("error load popup facebook: " + adError.getErrorMessage());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Log.d("loaded popup facebook");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Stores the same click timestamp as the AdMob path, but here it is set on
                        // the click itself.
                        editor.putLong(Utils.PREF_TIME_CLICKED_POPUP, Calendar.getInstance().getTimeInMillis());
                        editor.commit();
                    }
                });
                mInterstitialFacebook.loadAd();
            }
        }
    }

    public void showPopup() {
        if (baseApplication.isPurchase()) {
            Log.d("da thanh toan remove ads. khong hien quang cao");
        } else {
            //check time
            long temp_time_now = Calendar.getInstance().getTimeInMillis();

            Log.v("time now: " + temp_time_now + " start: " + baseApplication.baseConfig.getConfig_ads().getTime_start_show_popup() + " offset: " + baseApplication.baseConfig.getConfig_ads().getOffset_time_show_popup() + " hiden: " + baseApplication.baseConfig.getConfig_ads().getTime_hidden_to_click_popup());


            // The gates are checked in order, and the first one that fails ends the call; each
            // compares milliseconds against a config value multiplied by 1000. Examples: with a
            // start delay of 30, a call 20 s after launch gives 20000 < 30000 and is skipped. With
            // an offset of 60, a popup shown 45 s ago blocks the call. With a hidden time of 120,
            // a click 100 s ago blocks it.
            if (temp_time_now - pref.getLong(Utils.PREF_TIME_START_APP, 0) < baseApplication.baseConfig.getConfig_ads().getTime_start_show_popup() * 1000) {
                Log.d("Chua du thoi gian start");
            } else if (temp_time_now - pref.getLong(Utils.PREF_TIME_SHOWED_POPUP, 0) < baseApplication.baseConfig.getConfig_ads().getOffset_time_show_popup() * 1000) {
                Log.d("Chua du thoi gian offset");
            } else if (temp_time_now - pref.getLong(Utils.PREF_TIME_CLICKED_POPUP, 0) < baseApplication.baseConfig.getConfig_ads().getTime_hidden_to_click_popup() * 1000) {
                Log.d("Chua du thoi gian click before");
            } else {
                if (baseApplication.baseConfig.getAds_network_new().getPopup().equals("admob")) {
                    Log.d("show popup admob: " + baseApplication.baseConfig.getKey().getAdmob().getPopup());

                    if (mInterstitialAdmob.isLoaded()) {
                        mInterstitialAdmob.show();

                        // The shown time is recorded only when an ad actually shows, so a call
                        // that shows nothing does not push back the offset gate.
                        editor.putLong(Utils.PREF_TIME_SHOWED_POPUP, Calendar.getInstance().getTimeInMillis());
                        editor.commit();
                    } else {
                        // With no ready ad, loadAds builds a new ad object and listener for the
                        // configured network and starts loading, so this call shows nothing.
                        loadAds();
                    }
                } else {
                    Log.d("show popup facebook: " + baseApplication.baseConfig.getKey().getFacebook().getPopup());

                    if (mInterstitialFacebook.isAdLoaded()) {
                        mInterstitialFacebook.show();

                        editor.putLong(Utils.PREF_TIME_SHOWED_POPUP, Calendar.getInstance().getTimeInMillis());
                        editor.commit();
                    } else {
                        loadAds();
                    }
                }
            }
        }
    }
}
