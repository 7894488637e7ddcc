/*
 * Holds one running flag per Meter instance. start launches MeteringService at most once while the
 * flag is set; stop always stops the service and clears the flag.
 */
package com.obvalin.metering;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * Starts and stops location tracking (MeteringService) for AppManager and remembers whether it
 * runs, so the start made on every screen resume does not start it again.
 */
public class Meter {

    private final Context context;
    private boolean running;

    public Meter(Context context) {
        // Application context, so a Meter never keeps a screen alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Starts MeteringService (a foreground service from API 26), only with location permission.
     */
    public void start() {
        // Without fine location permission nothing starts and running stays false, so a later
        // start retries.
        if (running || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Intent intent = new Intent(context, MeteringService.class);
        // From Android O a background start must use startForegroundService. The service must then
        // call startForeground, which MeteringService does in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        running = true;
    }

    public void stop() {
        context.stopService(new Intent(context, MeteringService.class));
        running = false;
    }
}
