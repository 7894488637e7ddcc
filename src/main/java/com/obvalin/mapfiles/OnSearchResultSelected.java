/*
 * Receives only the chosen place's coordinates; moving the camera is up to the implementer.
 */
package com.obvalin.mapfiles;

import com.google.android.gms.maps.model.LatLng;

/**
 * Implemented by a map screen that can move to a place chosen in a search.
 */
public interface OnSearchResultSelected {

    void moveMapWithSearchResult(LatLng latLng);
}
