package com.xy.sdk;

import android.net.Uri;

import java.io.File;

final class UrlHelper {
    static final String SCRIPT_DIR = "xy_sdk";

    /**
     * A file:// URL of the script's cached copy in the SDK's files folder, or null when there is
     * none.
     */
    static String findLocalUrl(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        File file = new File(new File(AppContext.getContext().getFilesDir(), SCRIPT_DIR), name);
        return file.isFile() ? Uri.fromFile(file).toString() : null;
    }
}
