package com.google.android.gms.maps;

/**
 * Stand-in for the Maps ready callback.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
