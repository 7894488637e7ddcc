package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;

/**
 * Stand-in for the old Places SDK's autocomplete screen. No app on this machine answers its
 * intent; whoever supplies the result puts the chosen place in the result intent under
 * {@link #EXTRA_LAT_LNG} (a LatLng) and {@link #EXTRA_ADDRESS} (a String), and a failure text under
 * {@link #EXTRA_STATUS} with {@link #RESULT_ERROR}.
 */
public class PlaceAutocomplete {
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;
    public static final int MODE_FULLSCREEN = 1;
    public static final String EXTRA_LAT_LNG = "place_lat_lng", EXTRA_ADDRESS = "place_address", EXTRA_STATUS = "place_status";

    public static Place getPlace(Context context, Intent data) {
        return new Place(data.getParcelableExtra(EXTRA_LAT_LNG), data.getStringExtra(EXTRA_ADDRESS));
    }

    /**
     * The failure text of an error result, or null.
     */
    public static String getStatus(Context context, Intent data) {
        // Gives the failure as a String, where the library's getStatus gives a Status object.
        return data == null ? null : data.getStringExtra(EXTRA_STATUS);
    }

    /**
     * Builds the intent that asks for a place (to be started for a result).
     */
    public static class IntentBuilder {
        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public Intent build(Activity activity) {
            return new Intent("com.google.android.gms.location.places.ui.AUTOCOMPLETE").putExtra("mode", mode);
        }
    }
}
