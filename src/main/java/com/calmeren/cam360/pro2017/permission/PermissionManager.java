/*
 * Checks whether the app holds a set of runtime permissions; PERMISSIONS_REQUEST bundles storage
 * write, camera and audio recording as one ready-made set to pass in.
 */
package com.calmeren.cam360.pro2017.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.PermissionChecker;

public class PermissionManager {

    public static final String[] PERMISSIONS_REQUEST = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * return true if all permissions granted
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        boolean isGranted = false;

        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("Permissions cannot be null or size = 0");
        }

        // isGranted becomes true after each granted permission, and the loop stops at the first
        // denial, so the result is true only when every permission is granted; the checks above
        // guarantee at least one pass.
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
                break;
            }
            isGranted = true;
        }

        return isGranted;
    }

}
