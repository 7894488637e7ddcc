package com.crashlytics.android;

/**
 * Stand-in for Fabric-era Crashlytics: no crash reports are sent; the user keys are only kept.
 */
public class Crashlytics {
    public static String userName, userIdentifier, userEmail;

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }
}
