package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Stand-in for the Maps GoogleMap. Nothing is drawn; the camera (centre and zoom) is kept and
 * moves when set from code or when the map view is dragged (Mercator scale, 256 dp per world at
 * zoom 0). Every camera move fires the move-started listener, then the idle listener when it is
 * done (at once for moves from code, on release for drags). A tap fires the map-click listener with
 * the tapped position.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled, dragging;
    private float lastX, lastY;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraIdleListener idleListener;

    GoogleMap(Context context) {
        this.context = context;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        startMove(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        camera = update.apply(camera);
        // The idle listener runs before moveCamera returns, whereas the library reports idle
        // later, once the camera has settled.
        idle();
    }

    /**
     * No animation is drawn, so this is {@link #moveCamera}.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /**
     * Throws SecurityException without a location permission, as the library does.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs a location permission");
        }
        myLocationEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /**
     * Kept only: no markers are ever added.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    private void startMove(int reason) {
        if (moveStartedListener != null) {
            moveStartedListener.onCameraMoveStarted(reason);
        }
    }

    private void idle() {
        if (idleListener != null) {
            idleListener.onCameraIdle();
        }
    }

    /**
     * Touches on the map view: a drag past the touch slop pans the camera, a tap is a map click.
     */
    boolean onTouch(View view, MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - lastX, y - lastY) < ViewConfiguration.get(context).getScaledTouchSlop()) {
                    break;
                }
                if (!dragging) {
                    dragging = true;
                    startMove(OnCameraMoveStartedListener.REASON_GESTURE);
                }
                camera = new CameraPosition(offset(camera.target, lastX - x, lastY - y), camera.zoom);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    idle();
                } else if (mapClickListener != null) {
                    mapClickListener.onMapClick(offset(camera.target, x - view.getWidth() / 2f, y - view.getHeight() / 2f));
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    idle();
                }
                dragging = false;
                break;
        }
        return true;
    }

    /**
     * The position dx pixels right of and dy pixels below the given one.
     */
    private LatLng offset(LatLng from, float dx, float dy) {
        double degreesPerPixel = 360 / (256 * context.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom));
        double latitude = from.latitude - dy * degreesPerPixel * Math.cos(Math.toRadians(from.latitude));
        double longitude = from.longitude + dx * degreesPerPixel;
        return new LatLng(Math.max(-85, Math.min(85, latitude)), ((longitude + 540) % 360) - 180);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }
}
