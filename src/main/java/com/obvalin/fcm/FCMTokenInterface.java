/*
 * Exactly one of the two methods runs for each setCallback request.
 */
package com.obvalin.fcm;

/**
 * Answer of MyFirebaseInstanceIdService.setCallback, delivered on the UI thread.
 */
public interface FCMTokenInterface {

    void onTokenReceived(String token);

    void onFailure();
}
