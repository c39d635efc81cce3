/*
 * Offers debug, info, warning and error logging calls, each taking an object or a class name plus
 * an event and description. All eight methods have empty bodies, so every call has no effect.
 */
package com.calmeren.cam360.pro2017;

public class Logger {
    private static final String TAG = "Cam360";

    private static final boolean DEBUG = false;

    public static void d(Object objects, String event, String des) {
    }

    public static void i(Object objects, String event, String des) {
    }

    public static void w(Object objects, String event, String des) {
    }

    public static void e(Object objects, String event, String des) {
    }

    public static void d(String classSimpleName, String event, String des) {
    }

    public static void i(String classSimpleName, String event, String des) {
    }

    public static void w(String classSimpleName, String event, String des) {
    }

    public static void e(String classSimpleName, String event, String des) {
    }
}
