/*
 * Shares the last position through two static fields. setLocation writes them and mirrors them to
 * Prefs as text. The getters reload from Prefs while both fields are still 0, which is their state
 * in a new process.
 */
package com.obvalin.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.obvalin.utility.Prefs;

/**
 * The device's current position and the state of its location providers. LATITUDE and LONGITUDE
 * hold the last fix (0 while there is none); every fix is also saved in Prefs, so after a restart
 * requests start from the last known position.
 */
public class LocationUtils {

    public static double LATITUDE, LONGITUDE;

    public static boolean isGPSEnabled(Context context) {
        return getLocationManager(context).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkEnabled(Context context) {
        return getLocationManager(context).isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private static LocationManager getLocationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Makes a fix the current position.
     */
    public static void setLocation(Context context, Location location) {
        LATITUDE = location.getLatitude();
        LONGITUDE = location.getLongitude();
        // Stored as strings, so restore must parse them back with Double.parseDouble.
        Prefs.with(context).save("obvalin_latitude", String.valueOf(LATITUDE));
        Prefs.with(context).save("obvalin_longitude", String.valueOf(LONGITUDE));
    }

    /**
     * The current latitude as request text; before any fix in this run, the one saved last.
     */
    public static String getLATITUDE(Context context) {
        restore(context);
        return String.valueOf(LATITUDE);
    }

    public static String getLONGITUDE(Context context) {
        restore(context);
        return String.valueOf(LONGITUDE);
    }

    private static void restore(Context context) {
        // Both zero means no fix yet in this process; for example, after a restart the fields
        // start at 0 and the values saved last run are read back.
        if (LATITUDE == 0 && LONGITUDE == 0) {
            // A missing key yields "0", so with nothing ever saved the fields stay 0 and the
            // request text is "0.0".
            LATITUDE = Double.parseDouble(Prefs.with(context).getString("obvalin_latitude", "0"));
            LONGITUDE = Double.parseDouble(Prefs.with(context).getString("obvalin_longitude", "0"));
        }
    }
}
