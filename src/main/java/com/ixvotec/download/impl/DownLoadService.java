/*
 * Downloads a promoted app's APK on a background thread and then opens the package installer for
 * it. onStartCommand reads a DownLoadInfo from the intent and starts a new thread that calls
 * download. When that work succeeds or fails, the thread stops the service using its own startId.
 * download streams the body into a .part file and renames it to msg_id.apk only after the whole
 * body has been read.
 */
package com.ixvotec.download.impl;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.ixvotec.download.bean.DownLoadInfo;
import com.ixvotec.util.IOUtil;
import com.ixvotec.webview.util.DownloadPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a promoted app's APK into the download folder as msg_id.apk, off the UI thread, then
 * opens the package installer and stops itself.
 */
public class DownLoadService extends Service {
    private static final String TAG = "lx";
    /**
     * Used as both the connect timeout and the read timeout, in milliseconds: 10 000.
     */
    private static final int TIME_OUT = 10 * 1000;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The extra key "dwonloadInfo" must match the sender's key exactly; a null intent or a
        // missing extra ends this start with no work.
        final DownLoadInfo info = intent == null ? null : (DownLoadInfo) intent.getSerializableExtra("dwonloadInfo");
        if (info == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File apk = new File(DownloadPaths.getDownLoadPath() + info.msg_id + ".apk");
                if (download(info.app_download_url, apk)) {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    install.setDataAndType(Uri.parse("file://" + apk.getAbsolutePath()), "application/vnd.android.package-archive");
                    startActivity(install);
                }
                // stopSelf with this startId stops the service only if no later start has arrived,
                // so each running download keeps it alive until its own stop.
                stopSelf(startId);
            }
        }, "DownLoadService").start();
        return START_NOT_STICKY;
    }

    /**
     * Writes to a temporary file first, so a failed download leaves no APK behind.
     */
    private static boolean download(String url, File apk) {
        File part = new File(apk.getPath() + ".part");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIME_OUT);
            connection.setReadTimeout(TIME_OUT);
            // Any status other than 200 is a failure, and nothing has been written yet.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.i(TAG, "download failed: " + connection.getResponseCode() + " " + url);
                return false;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Closed before the rename so every byte is flushed to the .part file first; the
            // second close in finally then does nothing.
            out.close();
            return part.renameTo(apk);
        } catch (IOException e) {
            Log.i(TAG, "download failed: " + e);
            return false;
        } finally {
            IOUtil.close(in);
            IOUtil.close(out);
            // After a successful rename the .part path no longer exists, so this delete only
            // removes what is left of a failed or interrupted download.
            part.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
