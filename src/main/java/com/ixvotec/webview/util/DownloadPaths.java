package com.ixvotec.webview.util;

import android.os.Environment;

import com.ixvotec.tile2.GameApp;

import java.io.File;

public class DownloadPaths {
    /**
     * The app's download folder, created when absent, with a trailing separator. It lies in
     * external storage where there is one, so the package installer can read an APK there.
     */
    public static String getDownLoadPath() {
        File dir = GameApp.mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(GameApp.mContext.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
