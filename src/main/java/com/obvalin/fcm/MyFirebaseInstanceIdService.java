/*
 * Reads the Firebase instance-id token on the main thread and reports it through
 * FCMTokenInterface. A valid token is stored with Dependencies before the callback, so code run
 * from onTokenReceived can already read it there.
 */
package com.obvalin.fcm;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.obvalin.appdata.Dependencies;

/**
 * Gets this device's push token (Firebase instance id) for screens that need it before talking to
 * the server, such as sign-up.
 */
public class MyFirebaseInstanceIdService {

    /**
     * Reads the token in a later turn of the UI thread, so the caller has finished its own step
     * first. A token is saved with Dependencies.saveDeviceToken and handed to
     * callback.onTokenReceived; no token calls callback.onFailure.
     */
    public static void setCallback(final Activity activity, final FCMTokenInterface callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String token = FirebaseInstanceId.getInstance(activity).getToken();
                // Null and empty both count as no token, for example while the token has not been
                // generated yet.
                if (token == null || token.isEmpty()) {
                    callback.onFailure();
                } else {
                    Dependencies.saveDeviceToken(activity, token);
                    callback.onTokenReceived(token);
                }
            }
        });
    }
}
