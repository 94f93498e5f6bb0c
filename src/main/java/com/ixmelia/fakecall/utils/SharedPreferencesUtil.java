/*
 * Thin wrapper over one SharedPreferences file chosen by name. Instances with the same name share
 * the same file, as MainActivity's "pref_fake_call" and "more_setting" do.
 */
package com.ixmelia.fakecall.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one named preferences file. Each put is applied at once.
 */
public class SharedPreferencesUtil {
    private SharedPreferences preferences;

    public SharedPreferencesUtil(Context context, String name) {
        // MODE_PRIVATE keeps the file to this app's uid.
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getStringValue(String key, String defaultValue) {
        // A missing key returns the default; a key stored with another type makes the read throw.
        return preferences.getString(key, defaultValue);
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getIntValue(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putStringValue(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void putBooleanValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putIntValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
