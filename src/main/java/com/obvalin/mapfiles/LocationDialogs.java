/*
 * Two stateless helpers a map screen calls before locating the agent; neither keeps a reference to
 * the dialogs it shows.
 */
package com.obvalin.mapfiles;

import android.app.Activity;

import com.obvalin.R;
import com.obvalin.dialog.AlertDialog;
import com.obvalin.location.LocationAccess;
import com.obvalin.location.LocationUtils;

/**
 * Prompts a map screen shows before it can locate the agent.
 */
public class LocationDialogs {

    /**
     * Asks to turn on location when neither the GPS nor the network provider is on.
     */
    public void showLocationSettingsAlert(Activity activity) {
        // Only when both providers are off: either one alone can still give a fix, so no prompt is
        // needed then.
        if (!LocationUtils.isGPSEnabled(activity) && !LocationUtils.isNetworkEnabled(activity)) {
            LocationAccess.showImproveAccuracyDialog(activity);
        }
    }

    /**
     * Tells the agent that Google Play services, which the map needs, are missing or out of date.
     */
    public void showGooglePlayErrorAlert(Activity activity) {
        // A new dialog is built on each call.
        new AlertDialog.Builder(activity)
                .message(R.string.google_play_services_error_text)
                .build()
                .show();
    }
}
