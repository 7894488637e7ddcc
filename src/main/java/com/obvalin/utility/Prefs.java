/*
 * Wraps the app's private SharedPreferences file, with a new instance on each call to with. Typed
 * save and get pairs are provided, and objects go through Gson as JSON strings.
 */
package com.obvalin.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The app's one preferences file. Objects are stored as Gson JSON; saving a null object removes
 * the key.
 */
public class Prefs {

    private static final String PREFS_NAME = "obvalin_prefs";
    private final SharedPreferences preferences;

    private Prefs(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Prefs with(Context context) {
        return new Prefs(context);
    }

    public void save(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get straight after sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void save(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void save(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * A boxed Integer, Long or Boolean picks this overload rather than the primitive ones and is
     * stored as JSON text, so read it with getObject, not getInt. A literal null goes to the
     * String overload instead.
     */
    public void save(String key, Object value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            save(key, new Gson().toJson(value));
        }
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    /**
     * Null when nothing is stored under the key.
     */
    public <T> T getObject(String key, Class<T> type) {
        // A key holding an int, long or boolean makes getString throw ClassCastException, so use
        // this only for keys saved as objects.
        return new Gson().fromJson(preferences.getString(key, null), type);
    }
}
