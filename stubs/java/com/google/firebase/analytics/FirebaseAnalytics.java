package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Analytics: nothing is sent anywhere; the last logged event names are kept
 * in memory in {@link #events} (oldest first).
 */
public class FirebaseAnalytics {
    private static final int KEEP = 100;
    private static FirebaseAnalytics instance;
    public final List<String> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        events.add(name);
        if (events.size() > KEEP) {
            events.remove(0);
        }
    }
}
