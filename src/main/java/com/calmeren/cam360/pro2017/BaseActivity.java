/*
 * Gives every screen shared setup: on create it keeps the application context and a
 * PreferenceUtils, listens for the local language-change broadcast and asks for any missing
 * permissions, and on destroy it stops listening. Subclasses override onLanguageChange to redraw
 * text after a locale switch, call hideStatusBar for fullscreen, and call initBilling to sync or
 * buy the remove-ads product whose state is held on the BaseApplication.
 */
package com.calmeren.cam360.pro2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.calmeren.cam360.pro2017.data.PreferenceUtils;
import com.calmeren.cam360.pro2017.permission.PermissionManager;
import com.calmeren.stubs.billing.BillingStore;
import com.cyriren.ads.BaseApplication;

import java.util.Locale;

/**
 * Base of every screen: context and preferences, the permission request (code 1), fullscreen,
 * the language-change broadcast and the "remove ads" purchase.
 */
public class BaseActivity extends AppCompatActivity {
    private static final String PRODUCT_REMOVE_ADS = "remove_ads";

    protected Context mApplicationContext;
    protected PreferenceUtils mPreferenceUtils;

    /**
     * Applies the locale named by the key_language_locale extra to a copy of the current
     * configuration, pushes it into the base context's resources, then calls the onLanguageChange
     * hook so the screen can reload its strings.
     */
    private BroadcastReceiver mLanguageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Configuration config = new Configuration(getResources().getConfiguration());
            config.locale = new Locale(intent.getStringExtra("key_language_locale"));
            getBaseContext().getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            onLanguageChange();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplicationContext = getApplicationContext();
        mPreferenceUtils = PreferenceUtils.newInstance(this);

        // Registered on the application context's manager; onDestroy must unregister from that
        // same manager, or the receiver, which references this activity, stays registered.
        LocalBroadcastManager.getInstance(mApplicationContext)
                .registerReceiver(mLanguageReceiver, new IntentFilter("action_language_change"));

        if (!PermissionManager.hasPermissions(mApplicationContext, PermissionManager.PERMISSIONS_REQUEST)) {
            // Asked only when at least one permission is missing; the answer comes back to the
            // activity's permission-result callback with request code 1.
            ActivityCompat.requestPermissions(this, PermissionManager.PERMISSIONS_REQUEST, 1);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(mApplicationContext).unregisterReceiver(mLanguageReceiver);
        super.onDestroy();
    }

    protected void onLanguageChange() {
    }

    protected void hideStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Restores the "remove ads" purchase from the store and, when startPurchase, buys it.
     */
    protected void initBilling(final boolean startPurchase) {
        final BaseApplication application = (BaseApplication) getApplication();
        BillingStore store = new BillingStore(this);
        application.setPurchase(store.isPurchased(PRODUCT_REMOVE_ADS));
        // The stored state is copied onto the application first, so a product already bought never
        // starts a second purchase; a refusal is only logged and leaves the flag false.
        if (startPurchase && !application.isPurchase()) {
            store.purchase(this, PRODUCT_REMOVE_ADS, new BillingStore.OnPurchaseListener() {
                @Override
                public void onPurchased(String productId) {
                    application.setPurchase(true);
                }

                @Override
                public void onRefused(String productId) {
                    Logger.e(BaseActivity.this, "initBilling", "purchase refused: " + productId);
                }
            });
        }
    }
}
