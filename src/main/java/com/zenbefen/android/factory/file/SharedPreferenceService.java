/*
 * Wraps the private app_settings preferences file with typed get and put overloads. The default or
 * value type picks the overload, so get(key, 0) reads an int and get(key, "") reads a string. Each
 * put commits one key at once.
 */
package com.zenbefen.android.factory.file;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store: one SharedPreferences file, read with a default of the caller's type.
 */
public class SharedPreferenceService {

    private static final String NAME = "app_settings";
    private final SharedPreferences sp;

    private SharedPreferenceService(Context context) {
        // The application context is used so the instance never holds on to an activity.
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** Every instance reads and writes the same file, which the system caches. */
    public static SharedPreferenceService getInstance(Context context) {
        return new SharedPreferenceService(context);
    }

    public String get(String key, String def) {
        return sp.getString(key, def);
    }

    public int get(String key, int def) {
        // Reading a key stored with another type throws ClassCastException; for example, put(k,
        // "1") followed by get(k, 0).
        return sp.getInt(key, def);
    }

    public boolean get(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void put(String key, String value) {
        // commit writes to disk on the calling thread before returning; its success result is not
        // passed back.
        sp.edit().putString(key, value).commit();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }
}
