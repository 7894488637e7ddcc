package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for the old static Play services check; answers as {@link GoogleApiAvailability}.
 */
public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }
}
