/*
 * Gson target for the value of a location cell; getLatLng builds a new Maps LatLng from the stored
 * coordinates on each call.
 */
package com.obvalin.model.subtask;

import com.google.android.gms.maps.model.LatLng;

/**
 * The value of a location cell: an address and its coordinates.
 */
public class Location {

    private String add;
    private double lat;
    private double lng;

    public String getAdd() {
        return add;
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }
}
