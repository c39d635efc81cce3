// Stand-in for com.google.android.gms.common.GoogleApiAvailability (Google Play services). The
// services the app asks for (push, in com.google.android.gcm) are stand-ins that are always here.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
