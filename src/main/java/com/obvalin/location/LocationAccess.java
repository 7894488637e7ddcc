/*
 * Keeps the one location-request dialog, and the activity it was built for, in static fields.
 * Repeated calls from the same screen reuse the open dialog instead of stacking copies.
 */
package com.obvalin.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.obvalin.R;
import com.obvalin.dialog.AlertDialog;

/**
 * Asks the agent to turn on location (GPS) for accurate tracking.
 */
public class LocationAccess {

    private static AlertDialog improveAccuracyDialog;
    private static Activity owner;

    /**
     * Shows the request over the activity, once at a time per screen: one still open on another
     * (covered or closed) screen does not hold it back. Its button opens the location settings.
     */
    public static void showImproveAccuracyDialog(final Activity activity) {
        // owner is compared first, so on the first call, with no dialog built yet, isShowing is
        // skipped and a dialog is built.
        if (owner == activity && improveAccuracyDialog.isShowing()) {
            return;
        }
        owner = activity;
        improveAccuracyDialog = new AlertDialog.Builder(activity)
                .message(R.string.improve_location_accuracy_text)
                .button(R.string.go_to_settings_text)
                .listener(new AlertDialog.Listener() {
                    @Override
                    public void performPostAlertAction(int purpose, Bundle backpack) {
                        // The dialog only opens the settings screen; nothing here checks whether
                        // location was then turned on.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .build();
        improveAccuracyDialog.show();
    }
}
