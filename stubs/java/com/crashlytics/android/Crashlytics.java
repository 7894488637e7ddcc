package com.crashlytics.android;

/**
 * Stand-in for Fabric-era Crashlytics: no crash reports are sent and the user keys are dropped.
 */
public class Crashlytics {

    public static void setUserName(String name) {
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserEmail(String email) {
    }
}
