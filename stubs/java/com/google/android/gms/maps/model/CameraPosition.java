package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps camera position: the centre and the zoom level.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    /**
     * There is no tilt or bearing, which the library's CameraPosition also holds.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
