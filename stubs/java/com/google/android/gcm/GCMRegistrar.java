// Stand-in for com.google.android.gcm.GCMRegistrar (the old Google Cloud Messaging client).
// There is no push service here: register makes up a registration id and hands it to the app's
// GCMBaseIntentService (the one its manifest declares) in a registration intent, as GCM would.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    /** Any device can take this stand-in's pushes. */
    public static void checkDevice(Context context) {
    }

    /** Throws IllegalStateException when the manifest declares no GCMBaseIntentService. */
    public static void checkManifest(Context context) {
        findService(context);
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(ACTION_REGISTRATION).setComponent(findService(context));
        intent.putExtra(EXTRA_REGISTRATION_ID, "stub-" + UUID.randomUUID());
        context.startService(intent);
    }

    /** The id the service last received, or "" before registration. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String regId) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).apply();
    }

    private static ComponentName findService(Context context) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo service : services == null ? new ServiceInfo[0] : services) {
                Class<?> c = Class.forName(service.name, false, context.getClassLoader());
                if (GCMBaseIntentService.class.isAssignableFrom(c)) return new ComponentName(context, service.name);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            // reported below
        }
        throw new IllegalStateException("No GCMBaseIntentService declared in the manifest");
    }
}
