/*
 * Wraps the map view made by SupportMapFragment in a FrameLayout. The wrapper sees each touch
 * event before the map does and calls the one registered TouchListener.
 */
package com.obvalin.mapfiles;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment that reports when a finger goes down on the map and when the last one lifts, so a
 * screen can tell dragging from a settled map (see MapStateListener).
 */
public class TouchableMapFragment extends SupportMapFragment {

    private TouchListener touchListener;

    public interface TouchListener {
        void onTouchDown();

        void onTouchUp();
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TouchableWrapper wrapper = new TouchableWrapper(inflater.getContext());
        // The map's own view becomes the wrapper's only child, so every touch on the map passes
        // through dispatchTouchEvent.
        wrapper.addView(super.onCreateView(inflater, container, savedInstanceState));
        return wrapper;
    }

    /**
     * Sees every touch on its way to the map view without taking it.
     */
    private class TouchableWrapper extends FrameLayout {

        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (touchListener != null) {
                // Masked actions ignore extra fingers (pointer down or up): down fires for the
                // first finger, up for the last or on a cancel.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        touchListener.onTouchDown();
                        break;
                    case MotionEvent.ACTION_UP:
                    // A cancel, such as a parent taking over the gesture, also ends the touch, so
                    // touched and released stay paired.
                    case MotionEvent.ACTION_CANCEL:
                        touchListener.onTouchUp();
                        break;
                }
            }
            // Always passed on, so panning and zooming work as normal.
            return super.dispatchTouchEvent(event);
        }
    }
}
