/*
 * Holds permission name constants for the app's own C2D_MESSAGE permission and the flashlight
 * permission.
 */
package com.calmeren.camera2017.photoeditor.catface;

public final class Manifest {
    public static final class permission {
        public static final String
                C2D_MESSAGE = "com.calmeren.camera2017.photoeditor.catface.permission.C2D_MESSAGE";
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
    }
}
