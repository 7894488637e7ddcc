package com.obvalin.listener;

/**
 * Implemented by the screen that hosts LoginDataParser, to hear why a login could not go on.
 */
public interface OnLoginFailedListener {

    /**
     * errorCode is 801 (no fleet info), 802 (login data unreadable) or 803 (no access token);
     * message may be null.
     */
    void onLoginFailed(int errorCode, String message);
}
