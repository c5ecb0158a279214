/*
 * Offers static typed reads and writes over a SharedPreferences store got through getPreferences.
 * Each accessor treats a null store as absent: reads return the caller's default, getAllKey
 * returns null, and writes and removals are skipped. Edits go through saveEditor, which chooses
 * apply or commit by API level. init keeps the application context for later use.
 */
package com.ixvotec.policy.cnprivacy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Map;
import java.util.Set;

public class PreferenceHelper {
    protected static SharedPreferences sharedPreferences;

    public static PreferenceHelper mInstance;

    protected static Context appContext = null;

    protected static SharedPreferences getPreferences() {
        if (appContext != null) {
            sharedPreferences = appContext.getSharedPreferences("game_preferences", Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    @SuppressLint("NewApi")
    private static void saveEditor(SharedPreferences.Editor editor) {
        // apply writes to disk in the background and returns at once; commit, used on older APIs,
        // writes before returning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Returns the live key set of getAll's map, or null when there is no store, so callers must
     * check for null.
     */
    public static Set<String> getAllKey() {
        SharedPreferences preferences = getPreferences();
        if (preferences == null){
            return null;
        } else {
            Map<String, ?> map = preferences.getAll();
            return map.keySet();
        }
    }

    /**
     * If the key holds a value of another type, the SharedPreferences getter throws rather than
     * returning the default.
     */
    public static long getLong(String key, long defaultValue){
        long result = defaultValue;
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            result = preferences.getLong(key, defaultValue);
        }
        return result;
    }

    public static String getString(String key, String defaultValue) {
        String result = defaultValue;
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            result = sp.getString(key, defaultValue);
        }
        return result;
    }

    public static void init(Context context) {
        // Keeps the application context rather than the passed one, so an Activity given here is
        // not held by the static field.
        appContext = context.getApplicationContext();
        getPreferences();
    }

    /**
     * Synchronized on the class, as setLong is, so these two static writers never build their
     * edits at the same time.
     */
    public static synchronized void removeKey(String key) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(key);
            saveEditor(editor);
        }
    }

    public static synchronized void setLong(String key, long value) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, value);
            saveEditor(editor);
        }
    }

    public static void setString(String key, String value) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            saveEditor(editor);
        }
    }

    /**
     * Creates mInstance on the first call and returns that same object on every later call.
     */
    public PreferenceHelper getBaseSp() {
        if (mInstance == null) {
            mInstance = new PreferenceHelper();
        }

        return mInstance;
    }

}
