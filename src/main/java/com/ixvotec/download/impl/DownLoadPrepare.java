/*
 * Turns a JSON download request into either an install prompt for an APK already on disk or a
 * start of DownLoadService. prepare parses the request into a DownLoadInfo, derives the local APK
 * path from the download directory and msg_id, and drops any request whose path resolves outside
 * that directory. It then checks whether a parseable package file already exists at that path and
 * branches on the answer. Without a live AppActivity reference it does nothing.
 */
package com.ixvotec.download.impl;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;

import com.ixvotec.download.bean.DownLoadInfo;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.ServiceUtil;
import com.ixvotec.webview.util.DownloadPaths;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class DownLoadPrepare   {

    public void prepare(final String downloadInfo) {

        try {
            final DownLoadInfo info = new DownLoadInfo();
            JSONObject jsonObject = new JSONObject(downloadInfo);
            // Each missing key falls back to its own key name, so a request without msg_id maps to
            // the file msg_id.apk.
            info.app_download_url = jsonObject.optString("app_download_url", "app_download_url");
            info.app_icon_url = jsonObject.optString("app_icon_url", "app_icon_url");
            info.app_name = jsonObject.optString("app_name", "app_name");
            info.msg_id = jsonObject.optString("msg_id", "msg_id");
            final String downloadDir = DownloadPaths.getDownLoadPath();
            final String apkUrl = downloadDir + info.msg_id + ".apk";

            final File file = new File(apkUrl);
            // A msg_id such as ../x, whose resolved path leaves downloadDir, returns here before
            // the file is touched; an IOException while resolving paths lands in the catch below
            // and is only logged.
            if (!isInsideDir(new File(downloadDir), file)) {
                Log.i("lx", "invalid msg_id: " + info.msg_id);
                return;
            }
            final AppActivity activity = (AppActivity) AppActivity.getActivityRef();
            if (activity != null) {
                if (file.exists() && file.isFile()) {
                    //首先验证下这个包是否有用
                    Log.i("lx", "本地有这个包");
                    // A file that exists but cannot be read as a package archive gives null and is
                    // handled like a missing file, so the download service is started for it.
                    final PackageInfo packageArchiveInfo = activity.getPackageManager().getPackageArchiveInfo(apkUrl, 0);
                    if (null != packageArchiveInfo) {
                        Log.i("lx", "开始执行安装");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The installer is opened on a raw file URI of the derived path with the
                        // standard APK MIME type.
                        intent.setDataAndType(Uri.parse("file://" + apkUrl), "application/vnd.android.package-archive");
                        GameApp.mContext.startActivity(intent);
                    } else {
                        // The service is started from the activity's UI thread, with info carried
                        // in the extra named dwonloadInfo.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent startIntent = new Intent(activity, DownLoadService.class);
                                startIntent.putExtra("dwonloadInfo", info);
                                ServiceUtil.startService(activity, startIntent);
                            }
                        });
                    }
                } else {
                    Log.i("lx", "本地没有安装包，直接下载");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent startIntent = new Intent(activity, DownLoadService.class);
                            startIntent.putExtra("dwonloadInfo", info);
                            ServiceUtil.startService(activity, startIntent);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("lx", e.toString());

        }


    }

    /**
     * Both paths are resolved to canonical form so that .. segments are collapsed, and a trailing
     * separator is added to the base so that a sibling such as /dl2/a.apk does not count as inside
     * /dl.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }






}
