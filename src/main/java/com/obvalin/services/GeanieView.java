/*
 * An Android Service that returns null from onBind, so it can run only when started, never when
 * bound; it has no other behaviour.
 */
package com.obvalin.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service slot for the floating widget shown while the app is in the background. Nothing starts
 * it; AppManager stops it whenever a screen resumes or is destroyed.
 */
public class GeanieView extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
