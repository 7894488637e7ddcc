package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: only the data payload.
 */
public class RemoteMessage {
    private final Map<String, String> data;

    /**
     * Takes a data map and copies it, where the library's constructor takes a Bundle.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
