package com.calmeren.camera2017.catfacepro.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.calmeren.cam360.pro2017.CaptureActivity;
import com.calmeren.cam360.pro2017.testsupport.TestSupport;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
    private Application app;

    @Before
    public void setUp() {
        // Runs before each test so that the server is up for the token post and the activity finds
        // its permissions granted and both cameras present.
        TestSupport.prepare();
        app = RuntimeEnvironment.getApplication();
    }

    /** Hands the intent the app started to the service, as the system would. */
    private void runService(Intent intent) {
        // startCommand(0, 1) passes no flags and start id 1; the stub base service sends the
        // registration action to onRegistered and any other intent to onMessage.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void appStartRegistersAndPostsTokenToServer() {
        Robolectric.buildActivity(CaptureActivity.class).setup();
        // The stub GCMRegistrar.register only queues this intent with a random "stub-" id, and
        // Robolectric does not run it, so the test takes it from the shadow's started-service
        // queue and runs it itself.
        Intent registration = shadowOf(app).getNextStartedService();
        runService(registration);

        // waitUntil runs the main looper until "key_register_gcm" turns true, so the server reply
        // has time to come back.
        TestSupport.waitUntil(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_register_gcm", false));
        List<Map<String, String>> posts = TestSupport.received("/android/apps/register_token.php");
        // The server keeps posts from every test run in this JVM, oldest first, so the newest one
        // belongs to this registration.
        Map<String, String> post = posts.get(posts.size() - 1);
        String token = registration.getStringExtra("registration_id");
        assertEquals(token, post.get("token_id"));
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(app).getString("key_token_gcm", null));
    }

    @Test
    public void messageNotificationOpensCameraWithAlert() {
        // The intent has no action, so the stub base service treats it as a push message and hands
        // these extras to onMessage.
        Intent push = new Intent(app, GCMIntentService.class)
                .putExtra("title", "News").putExtra("alert", "New frames").putExtra("alert_show", "Ten new frames are in");
        runService(push);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitUntil(() -> shadowOf(nm).getAllNotifications().size() == 1);

        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("News", shadowOf(notification).getContentTitle().toString());
        // The saved intent is the one wrapped by the notification's pending intent; building
        // CaptureActivity with it stands in for the user tapping the notification.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CaptureActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(CaptureActivity.class, open).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog body must be the "alert_show" extra, not "alert".
        assertEquals("Ten new frames are in", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
