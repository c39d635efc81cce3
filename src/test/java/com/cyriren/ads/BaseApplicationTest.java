/*
 * Checks BaseApplication as Robolectric creates it before the test runs. It expects the app start
 * time stored in default preferences, a popup created once asynchronous start-up work settles, and
 * a config naming admob for the popup and 30 as the start-show time.
 */
package com.cyriren.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void startFallsBackToDefaultConfigAndCreatesPopup() throws Exception {
        BaseApplication application = (BaseApplication) RuntimeEnvironment.getApplication();
        // The application already started, so a start time within the last 60 s shows it was
        // written on this start; 0 (unset) would fail.
        long started = PreferenceManager.getDefaultSharedPreferences(application).getLong(Utils.PREF_TIME_START_APP, 0);
        assertTrue(System.currentTimeMillis() - started < 60000);

        // Polls at most 100 times with 100 ms sleeps, about 10 s, idling the main looper each
        // round so posted work can set popup.
        for (int i = 0; i < 100 && application.popup == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(application.popup);
        assertEquals("admob", application.baseConfig.getAds_network_new().getPopup());
        assertEquals(30, application.baseConfig.getConfig_ads().getTime_start_show_popup());
    }
}
