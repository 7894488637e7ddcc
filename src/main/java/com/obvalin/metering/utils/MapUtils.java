/*
 * Reverse-geocodes a point with the platform Geocoder, using the activity AppManager currently
 * holds as context. It falls back to raw coordinates whenever no address can be had.
 */
package com.obvalin.metering.utils;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.obvalin.appdata.AppManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Map helpers for addresses.
 */
public class MapUtils {

    /**
     * The address at a point from the platform Geocoder, its lines joined with ", ", or the
     * coordinates as "lat, lng" when there is none. Blocking (the geocoder may go to the network),
     * so meant for a worker thread.
     */
    public static String getGAPIAddress(LatLng latLng) {
        Activity activity = AppManager.getInstance().getActivity();
        try {
            // Falls back when there is no current activity or the device has no geocoder backend.
            if (activity != null && Geocoder.isPresent()) {
                List<Address> addresses = new Geocoder(activity, Locale.getDefault()).getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    StringBuilder text = new StringBuilder();
                    // getMaxAddressLineIndex is the last index, not a count, hence <=. It is -1
                    // when there are no lines, which yields an empty string.
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        text.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
                    }
                    return text.toString();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Also reached after an IOException; a point at 12.9 and 77.6 gives "12.9, 77.6".
        return latLng.latitude + ", " + latLng.longitude;
    }
}
