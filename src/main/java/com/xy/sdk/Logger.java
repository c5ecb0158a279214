/*
 * Formats every log line as where, a colon and the message or throwable, then one " key=value" per
 * extra, and writes it under the XySdk tag at error, warning or info level. Overloads taking a
 * Throwable also pass it to Log, so its stack trace is logged.
 */
package com.xy.sdk;

import android.util.Log;

import java.util.Map;

/**
 * The SDK's log: a tag, a message or an error, and any extra pairs appended as " key=value".
 */
final class Logger {
    private static final String TAG = "XySdk";

    /**
     * For example, format("Tracker", "timeout", {code=5}) gives "Tracker: timeout code=5". A
     * Throwable is written through its toString, and extras follow the map's iteration order.
     */
    private static String format(String where, Object what, Map<String, Object> extras) {
        StringBuilder text = new StringBuilder(where).append(": ").append(what);
        // Null extras add nothing.
        if (extras != null) {
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                text.append(' ').append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return text.toString();
    }

    static void error(String where, Throwable e) {
        Log.e(TAG, format(where, e, null), e);
    }

    static void error(String where, Throwable e, Map<String, Object> extras) {
        Log.e(TAG, format(where, e, extras), e);
    }

    static void error(String where, String msg, Throwable e) {
        Log.e(TAG, format(where, msg, null), e);
    }

    /**
     * There is no Throwable here, so no stack trace is logged, only the pairs.
     */
    static void error(String where, String msg, Map<String, Object> extras) {
        Log.e(TAG, format(where, msg, extras));
    }

    static void warn(String where, String msg) {
        Log.w(TAG, format(where, msg, null));
    }

    static void warn(String where, String msg, Map<String, Object> extras) {
        Log.w(TAG, format(where, msg, extras));
    }

    static void info(String where, Throwable e) {
        Log.i(TAG, format(where, e, null), e);
    }

    static void info(String where, Throwable e, Map<String, Object> extras) {
        Log.i(TAG, format(where, e, extras), e);
    }

    static void info(String where, String msg, Map<String, Object> extras) {
        Log.i(TAG, format(where, msg, extras));
    }
}
