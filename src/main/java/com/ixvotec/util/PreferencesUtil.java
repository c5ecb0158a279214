/*
 * Reads and writes booleans in the store that PreferenceHelper.getPreferences returns; with no
 * store, reads give the default and writes are dropped.
 */
package com.ixvotec.util;

import android.content.SharedPreferences;

import com.ixvotec.policy.cnprivacy.PreferenceHelper;

/**
 * The game's preferences: the same store as PreferenceHelper, with boolean values added.
 */
public class PreferencesUtil extends PreferenceHelper {

    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences sp = getPreferences();
        return sp == null ? defaultValue : sp.getBoolean(key, defaultValue);
    }

    public static void setBoolean(String key, boolean value) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            // apply updates the in-memory value at once and writes to disk in the background.
            sp.edit().putBoolean(key, value).apply();
        }
    }
}
