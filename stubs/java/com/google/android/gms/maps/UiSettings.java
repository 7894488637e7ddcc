package com.google.android.gms.maps;

/**
 * Stand-in for the Maps UI settings. The stand-in map draws no controls and has no zoom or tilt
 * gestures, so the settings are only kept.
 */
public final class UiSettings {
    boolean zoomGestures = true, zoomControls, tiltGestures = true, myLocationButton = true;

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}
