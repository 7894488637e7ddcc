/*
 * Combines the fragment's touch events with the map's camera callbacks. The only shared state is
 * the camera target saved at finger down. onTouchUp compares against it to decide whether a settle
 * must be raised by hand, because no camera idle follows a tap. Subclasses implement the four
 * abstract methods.
 */
package com.obvalin.mapfiles;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * Turns a map's touches and camera movement into four states for a screen: touched and released
 * (finger down and up on the map), unsettled (the camera starts moving, by a drag or from code)
 * and settled (the camera has stopped, or a tap left it where it was). Created once the map is
 * ready; it takes over the map's camera listeners and the fragment's touch listener.
 */
public abstract class MapStateListener {

    /**
     * Camera target at the last finger down; compared with equals, so any pan, however small,
     * counts as a move.
     */
    private LatLng touchedTarget;

    public MapStateListener(final GoogleMap map, TouchableMapFragment mapFragment, Activity activity) {
        mapFragment.setTouchListener(new TouchableMapFragment.TouchListener() {
            @Override
            public void onTouchDown() {
                // Read before onMapTouched, so a subclass that moves the camera there does not
                // change the baseline.
                touchedTarget = map.getCameraPosition().target;
                onMapTouched();
            }

            @Override
            public void onTouchUp() {
                onMapReleased();
                // a tap does not move the camera, so no idle event will settle the map
                if (map.getCameraPosition().target.equals(touchedTarget)) {
                    onMapSettled();
                }
            }
        });
        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // Raised for every start reason, gesture or code animation alike, since reason is
                // ignored.
                onMapUnsettled();
            }
        });
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                onMapSettled();
            }
        });
    }

    public abstract void onMapTouched();

    public abstract void onMapReleased();

    public abstract void onMapUnsettled();

    public abstract void onMapSettled();
}
