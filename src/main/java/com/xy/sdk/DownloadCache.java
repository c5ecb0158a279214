/*
 * Keeps a thread-safe in-memory map from download URL to entry. Every put and remove is mirrored
 * into a private preferences file, with one JSON string per URL holding the keys id, package and
 * version. The map starts empty: load must be called once to read the saved entries back, and it
 * returns the cache so the call can follow the constructor.
 */
package com.xy.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's APK downloads by URL: the DownloadManager id and, once known, the package and its
 * version. Kept in preferences, so a restart still finds running and finished downloads.
 */
final class DownloadCache {
    /**
     * load parses every key in this file as a download URL, so nothing else belongs here.
     */
    private static final String PREFS = "xy_sdk_download_cache";

    static final class CacheEntry {
        final long downloadId;
        final String packageName;
        final int versionCode;

        CacheEntry(long downloadId, String packageName, int versionCode) {
            this.downloadId = downloadId;
            this.packageName = packageName;
            this.versionCode = versionCode;
        }
    }

    private final SharedPreferences preferences;
    /**
     * ConcurrentHashMap rejects null keys, which is why get and remove check the URL first.
     */
    private final Map<String, CacheEntry> entries = new ConcurrentHashMap<String, CacheEntry>();

    DownloadCache(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    DownloadCache load() {
        for (Map.Entry<String, ?> saved : preferences.getAll().entrySet()) {
            try {
                JSONObject json = new JSONObject(String.valueOf(saved.getValue()));
                // "id" is required, and getLong throws when it is missing, which skips the entry.
                // Package and version are optional and read back as "" and 0.
                entries.put(saved.getKey(), new CacheEntry(json.getLong("id"), json.optString("package"),
                        json.optInt("version")));
            } catch (JSONException e) {
                // A bad entry is only left out of the map; it stays in the preferences.
                Logger.warn("DownloadCache", "Unreadable entry " + saved.getKey());
            }
        }
        return this;
    }

    CacheEntry get(String url) {
        return url == null ? null : entries.get(url);
    }

    void put(String url, long downloadId, String packageName, int versionCode) {
        entries.put(url, new CacheEntry(downloadId, packageName, versionCode));
        try {
            // org.json drops a key whose value is null, so put(url, 5, null, 0) saves
            // {"id":5,"version":0}, and load later reads the package back as "".
            JSONObject json = new JSONObject().put("id", downloadId).put("package", packageName)
                    .put("version", versionCode);
            // apply writes in the background, while the map above already holds the entry, so get
            // sees it at once.
            preferences.edit().putString(url, json.toString()).apply();
        } catch (JSONException e) {
            Logger.error("DownloadCache", e);
        }
    }

    void remove(String url) {
        if (url != null) {
            entries.remove(url);
            preferences.edit().remove(url).apply();
        }
    }
}
