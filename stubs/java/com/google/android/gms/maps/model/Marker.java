package com.google.android.gms.maps.model;

/**
 * Stand-in for a Maps marker. The app adds no markers; the type exists for
 * GoogleMap.OnMarkerClickListener.
 */
public final class Marker {

    private Marker() {
    }
}
