/*
 * Holds app-wide settings: the sign-up switch, the release check and the server base address,
 * which is kept in Prefs under the key server_url.
 */
package com.obvalin.appdata;

import android.content.Context;

import com.obvalin.utility.Prefs;

/**
 * Build switches and the server address. The address is a setting, so tests and the start command
 * can point the app at any server; it defaults to the loopback.
 */
public class Config {

    private static final String SERVER_URL = "server_url";
    private static final String DEFAULT_SERVER_URL = "http://localhost:8080/";

    /**
     * Shows the sign-up link on the sign-in screen and the sign-up details row on the profile.
     */
    public static boolean isSignUpAvailable = true;

    /**
     * Analytics and crash reporting run only in release builds; this build is not one.
     */
    public static boolean isRelease() {
        return false;
    }

    public static String getServerUrl(Context context) {
        // Gives the default until setServerUrl has saved another address.
        return Prefs.with(context).getString(SERVER_URL, DEFAULT_SERVER_URL);
    }

    /**
     * Retrofit needs the base address to end with "/", so one is added when missing.
     */
    public static void setServerUrl(Context context, String serverUrl) {
        // A value already ending in "/" is saved unchanged, so the slash is never doubled.
        Prefs.with(context).save(SERVER_URL, serverUrl.endsWith("/") ? serverUrl : serverUrl + "/");
    }
}
