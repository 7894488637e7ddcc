package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance-id token source. The token is generated once per install and
 * kept in the app's own SharedPreferences, so it stays the same until the app data is cleared.
 * Unlike the library it needs a Context, because there is no Firebase app to hold one.
 */
public class FirebaseInstanceId {
    private final SharedPreferences prefs;

    private FirebaseInstanceId(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
    }

    public static FirebaseInstanceId getInstance(Context context) {
        return new FirebaseInstanceId(context);
    }

    /**
     * The install's token, created on the first call.
     */
    public synchronized String getToken() {
        // The token is never null here, unlike the library, which gives null until a token has
        // been fetched.
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
