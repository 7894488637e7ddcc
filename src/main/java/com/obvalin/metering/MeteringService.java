/*
 * onCreate registers the service as listener on each provider the device has, and onDestroy
 * removes it. Updates therefore flow only while Meter keeps the service started. Each fix passes a
 * mock check before it reaches LocationUtils and AppManager.
 */
package com.obvalin.metering;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.location.LocationUtils;
import com.obvalin.utility.Log;

/**
 * Foreground service that tracks the agent while on duty. It asks the GPS and network providers
 * for a fix every 10 seconds, makes each fix LocationUtils' current position and posts it to the
 * server with AppManager.sendOnlineStatus. A fix from a mock provider is dropped and raises
 * AppManager's mock-location dialog; the GPS provider going off or on is passed to
 * AppManager.notifyStateChange, and its coming back also clears the GPS-off notification.
 */
public class MeteringService extends Service implements LocationListener {

    private static final String TAG = MeteringService.class.getSimpleName();
    private static final int NOTIFICATION_ID = 102;
    /**
     * The minimum time between fixes, in milliseconds, for each provider. With a distance minimum
     * of 0, fixes keep coming while the agent stands still.
     */
    private static final long INTERVAL = 10000;
    private LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Called first, as a service started with startForegroundService must enter the foreground
        // promptly or the system stops it.
        startForeground(NOTIFICATION_ID, MeteringAlarmReceiver.buildNotification(this, R.string.tracking_location_text, null));
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // Providers the device lacks are skipped, since asking for an unknown provider
                // throws.
                if (locationManager.getAllProviders().contains(provider)) {
                    // Updates are delivered on the main looper, so onLocationChanged runs on the
                    // UI thread.
                    locationManager.requestLocationUpdates(provider, INTERVAL, 0, this, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // the location permission was taken back after going on duty
            Log.e(TAG, "onCreate: " + e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after killing it, and onCreate then
        // registers the updates again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Without this the manager would keep calling a destroyed service.
        locationManager.removeUpdates(this);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A mock fix never becomes the position and never reaches the server. The dialog is raised
        // for every such fix.
        if (location.isFromMockProvider()) {
            AppManager.getInstance().showMockLocationDialog();
            return;
        }
        LocationUtils.setLocation(this, location);
        AppManager.getInstance().sendOnlineStatus(this);
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Only the GPS provider matters; the network provider turning on or off is ignored.
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            MeteringAlarmReceiver.cancelNotification(this);
            AppManager.getInstance().notifyStateChange(Constants.StateChange.GPS_STATE_CHANGED, true);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            AppManager.getInstance().notifyStateChange(Constants.StateChange.GPS_STATE_CHANGED, false);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
