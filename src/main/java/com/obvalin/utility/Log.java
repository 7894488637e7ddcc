/*
 * Four static level methods, each forwarding the tag and String.valueOf(message) to the matching
 * android.util.Log call.
 */
package com.obvalin.utility;

/**
 * android.util.Log that takes a null message (e.g. a missing exception message) without failing.
 */
public class Log {

    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, String.valueOf(message));
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag, String.valueOf(message));
    }
}
