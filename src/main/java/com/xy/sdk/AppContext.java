package com.xy.sdk;

import android.content.Context;

/**
 * The application context the SDK works with; the app hands it in once at start.
 */
public final class AppContext {
    private static Context context;

    public static void init(Context context) {
        AppContext.context = context.getApplicationContext();
        DownloadHelper.registerReceivers();
    }

    static Context getContext() {
        return context;
    }
}
