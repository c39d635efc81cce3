/*
 * Handles push messages from the GCM library, whose base service invokes these callbacks. On
 * registration it stores the token in preferences, posts the device ID and token to a registration
 * endpoint, and stores the server's boolean status. On each message it reads the title, alert and
 * alert_show extras and posts a notification that opens CaptureActivity with alert_show attached.
 * If the screen is off, it also wakes the screen. Failures in notifying or registering are only
 * logged.
 */
package com.calmeren.camera2017.catfacepro.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gcm.GCMBaseIntentService;
import com.calmeren.cam360.pro2017.CaptureActivity;
import com.calmeren.cam360.pro2017.Logger;
import com.calmeren.cam360.pro2017.data.PreferenceUtils;
import com.calmeren.cam360.pro2017.utils.Constants;
import com.calmeren.cam360.pro2017.utils.PreferenceConstant;
import com.calmeren.camera2017.photoeditor.catface.R;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Logger.d(GCMIntentService.this, "onRegistered", "tokenId: " + registrationId);
        // The ANDROID_ID setting identifies this device to the registration endpoint alongside the
        // token.
        String androidDeviceId =
                Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        Logger.d(GCMIntentService.this, "onRegistered", "androidDeviceId: " + androidDeviceId);
        // The token is saved before the network call, so it is kept locally even when
        // sendRegisterID fails.
        PreferenceUtils.newInstance(getApplicationContext()).setString(PreferenceConstant.KEY_TOKEN_GCM, registrationId);
        // The request runs synchronously on the calling thread and blocks until the server replies
        // or the call fails.
        sendRegisterID(androidDeviceId, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Logger.d(GCMIntentService.this, "onUnregistered", "registrationId: " + registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // getExtras() is used without a null check, and any missing key yields null, which is
        // passed straight on to the notification.
        String title = intent.getExtras().getString("title");
        String alert = intent.getExtras().getString("alert");
        String alert_show = intent.getExtras().getString("alert_show");
        Logger.d(GCMIntentService.this, "onMessage", "title: " + title);
        Logger.d(GCMIntentService.this, "onMessage", "alert: " + alert);
        Logger.d(GCMIntentService.this, "onMessage", "alert_show: " + alert_show);
        generateNotification(context, title, alert, alert_show);
    }

    @Override
    public void onError(Context context, String errorId) {
        Logger.d(GCMIntentService.this, "onError", "errorId: " + errorId);
    }

    /**
     * Create a notification to inform the user that server has sent a message.
     */
    private void generateNotification(Context context, String title, String alert, String alert_show) {
        try {
            // The value is used as both the notification ID and the PendingIntent request code, so
            // separate messages do not replace each other. For example, 5123456789 ms gives
            // 456789. Two messages collide only if their times are equal modulo 1,000,000 ms.
            int idMessage = (int) (System.currentTimeMillis() % 1000000);
            Intent notificationIntent = new Intent(context, CaptureActivity.class);
            notificationIntent.putExtra(Constants.MSG_GCM_ALERT_SHOW, alert_show);
            // FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent with the same
            // request code, so the tapped notification carries the latest alert_show.
            PendingIntent contentIntent = PendingIntent
                    .getActivity(context, idMessage, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context);
            mBuilder.setContentIntent(contentIntent)
                    .setTicker(title)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(getBitmapIcon(context))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(alert);

            // Big Text Style
            mBuilder.setPriority(Notification.PRIORITY_MAX);
            // BigTextStyle lets the full alert text show when the notification is expanded, where
            // setContentText shows a single line.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(alert);
            bigTextStyle.setBigContentTitle(title);
            mBuilder.setStyle(bigTextStyle);

            Notification notification = mBuilder.build();
            // Sound and vibration are added to the built Notification's defaults bit mask rather
            // than through the builder.
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notificationManager.notify(idMessage, notification);

            // Acquire a reference to the system Power Manager
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn;
            // PowerManager.isScreenOn is used below API 20, and isInteractive, which exists only
            // from API 20, is used from then on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                isScreenOn = pm.isScreenOn();
            } else {
                isScreenOn = pm.isInteractive();
            }

            if (!isScreenOn) {
                // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and
                // ON_AFTER_RELEASE keeps it lit briefly after release.
                PowerManager.WakeLock
                        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE, "MyLock");
                // The 10000 ms timeout releases each lock automatically, so no explicit release
                // call follows.
                wl.acquire(10000);
                PowerManager.WakeLock
                        wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpu Lock");
                wl_cpu.acquire(10000);
            }
        } catch (Exception e) {
            // An exception before notify means no notification is shown; one thrown after it only
            // skips the wake-up.
            Logger.e(GCMIntentService.this, "generateNotification", e.toString());
        }
    }

    /**
     * The launcher icon is scaled to a square of the system's large-icon width, so width and
     * height come from a single dimension.
     */
    private Bitmap getBitmapIcon(Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        int size = getSizeImage(context);

        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }

    private int getSizeImage(Context context) {
        // getDimension returns pixels for the current density as a float, and the cast truncates
        // it. For example, 64.0 dp at density 2.0 gives 128.0, which becomes 128.
        return (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_width);
    }

    private void sendRegisterID(String deviceID, String registrationId) {
        Logger.d(GCMIntentService.this, "sendRegisterId", "deviceId: " + deviceID + ", tokenId: " + registrationId);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost("https://api.example/android/apps/register_token.php");
        List<NameValuePair> nameValuePairs = new ArrayList<>(2);
        nameValuePairs.add(new BasicNameValuePair("deviceID", deviceID));
        nameValuePairs.add(new BasicNameValuePair("token_id", registrationId));
        nameValuePairs.add(new BasicNameValuePair("code", "YOUR_APP_CODE"));
        try {
            // The three pairs are sent as a URL-encoded form body.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            BufferedReader rd =
                    new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            // Only the first line of the reply is read, and it must be a JSON object holding a
            // boolean "status".
            String result = rd.readLine();
            Logger.d(GCMIntentService.this, "sendRegisterId", "result: " + result);
            // A null or empty reply leaves the stored registration flag unchanged. A reply without
            // "status" throws JSONException, which is caught and logged below.
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                boolean status = jsonObject.getBoolean("status");
                PreferenceUtils.newInstance(getApplicationContext()).setBoolean(PreferenceConstant.KEY_REGISTER_GCM, status);
            }
        } catch (Exception e) {
            Logger.e(GCMIntentService.this, "sendRegisterId", e.toString());
        } finally {
            // Closes the connection, with the reply's stream that the reader reads.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
