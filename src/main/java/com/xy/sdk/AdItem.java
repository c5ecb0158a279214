/*
 * Wraps one ad's JSON and reads most fields from it on each call. Target URL and package name are
 * copied into fields at construction, so the setters can replace them without changing the JSON.
 * fireTrackers pings URLs on one executor shared by all ads, and buildUrl appends tracking pairs
 * to a link. handleLink opens LandingPageActivity with the link as intent data and the original
 * JSON as the "data" extra, which that activity parses back into a new AdItem.
 */
package com.xy.sdk;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One ad, read from the ad server's JSON, which getData gives back.
 */
final class AdItem {
    /**
     * Ten seconds (10 * 1000 ms), used for both the connect and the read timeout of each tracker
     * ping.
     */
    private static final int TIME_OUT = 10 * 1000;
    /**
     * There is one thread for all ads, so pings run one after another in the order queued, and a
     * slow URL delays every ping behind it.
     */
    private static final ExecutorService trackerExecutor = Executors.newSingleThreadExecutor();

    private final JSONObject data;
    private String targetUrl;
    private String packageName;

    AdItem(JSONObject data) {
        this.data = data;
        // A missing key gives null rather than an empty string.
        targetUrl = data.optString("target_url", null);
        packageName = data.optString("package_name", null);
    }

    JSONObject getData() {
        return data;
    }

    String getTargetUrl() {
        return targetUrl;
    }

    String getDeeplinkUrl() {
        return data.optString("deeplink_url", null);
    }

    String getPackageName() {
        return packageName;
    }

    /**
     * Gives 0 when the key is absent or not a number.
     */
    int getActionType() {
        return data.optInt("action_type");
    }

    String getScriptName() {
        return data.optString("script_name", null);
    }

    String getScriptQuery() {
        // Unlike the other script fields, an absent query gives the empty string, not null.
        return data.optString("script_query", "");
    }

    String getScriptUrl() {
        return data.optString("script_url", null);
    }

    boolean skipScriptCache() {
        return data.optBoolean("skip_script_cache");
    }

    /**
     * A download ad's target becomes the URL actually downloaded.
     */
    void setDownloadUrl(String url) {
        // Only the field changes: getData and the extra sent by handleLink still hold the original
        // target_url.
        targetUrl = url;
    }

    void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Sends a GET to every URL listed under key, off the UI thread; answers are not read.
     */
    void fireTrackers(String key) {
        JSONArray urls = data.optJSONArray(key);
        // A missing key, or a value that is not an array, sends nothing.
        if (urls == null) {
            return;
        }
        for (int i = 0; i < urls.length(); i++) {
            final String url = urls.optString(i);
            trackerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(TIME_OUT);
                        connection.setReadTimeout(TIME_OUT);
                        // Asking for the status code sends the request and waits for the reply;
                        // the body is never read.
                        connection.getResponseCode();
                    } catch (Exception e) {
                        // A failure is only logged, and the ping is not retried.
                        Logger.warn("Tracker", url + " " + e);
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            });
        }
    }

    /**
     * url with the tracking pairs added as encoded query parameters.
     */
    static String buildUrl(String url, HashMap<String, String> tracking) {
        // With no URL or no pairs, the input comes back as is. Otherwise each pair is encoded and
        // appended in the HashMap's iteration order: "/p?x=1" with {k="v w"} becomes
        // "/p?x=1&k=v%20w".
        if (url == null || tracking == null || tracking.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> pair : tracking.entrySet()) {
            builder.appendQueryParameter(pair.getKey(), pair.getValue());
        }
        return builder.build().toString();
    }

    /**
     * Opens a link of the ad in the landing page.
     */
    void handleLink(String url) {
        Intent intent = new Intent(AppContext.getContext(), LandingPageActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra("data", data.toString());
        WebViewHelper.startIntent(AppContext.getContext(), intent);
    }
}
