package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService. No push transport exists on
 * this machine: a message is delivered by calling {@link #onMessageReceived(RemoteMessage)} on the
 * service (tests build the RemoteMessage from a data map).
 */
public class FirebaseMessagingService extends Service {

    /**
     * Called for every data message; the default does nothing.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
