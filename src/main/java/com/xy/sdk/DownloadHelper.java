/*
 * Downloads APK files through DownloadManager, opens the package installer when a download
 * finishes, and fires the AdItem's trackers at download begin, download end and install. Three
 * static stores share state: downloadTasks ties a DownloadManager id to its AdItem, installTaskIds
 * ties the package name read from the downloaded archive to that id, and downloadCache keeps URL,
 * id, package and version per target URL. registerReceivers must run before completion or install
 * events are seen. startDownload first tries to launch an installed app, then routes a repeat
 * click by the state of the earlier download, and otherwise enqueues a new one.
 */
package com.xy.sdk;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class DownloadHelper {
    /**
     * An entry is added when a download is enqueued or a finished file is reopened. It is removed
     * on a failed download, when the installer cannot be opened, or once the install is seen.
     */
    private static final Map<Long, AdItem> downloadTasks = new ConcurrentHashMap<Long, AdItem>();
    /**
     * Filled by openApkInstaller with the package name parsed from the archive; the package
     * receiver removes the entry, so each install fires its trackers once.
     */
    private static final Map<String, Long> installTaskIds = new ConcurrentHashMap<String, Long>();
    /**
     * Built and loaded in the static initializer, so AppContext.getContext() must already return a
     * context when this class is first used.
     */
    private static final DownloadCache downloadCache = new DownloadCache(AppContext.getContext()).load();

    /**
     * 监听下载完成
     */
    private static BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A null action throws here and is caught below, like any other failure in the
                // receiver.
                if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    final AdItem task = downloadTasks.get(downloadId);
                    // A missing id extra reads as -1; ids with no registered task, such as
                    // downloads not started here or already dropped, are ignored.
                    if (task == null) {
                        return;
                    }
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
                    if (cursor != null && cursor.moveToFirst()) {
                        Uri localUri = parseLocalUri(cursor);
                        cursor.close();
                        // A row without a readable local URI counts as a failure. The cache entry,
                        // the DownloadManager record and the task are all dropped, so the next
                        // click starts a fresh download.
                        if (localUri == null) {
                            downloadCache.remove(task.getTargetUrl());
                            downloadManager.remove(downloadId);
                            downloadTasks.remove(downloadId);
                            Logger.warn("DownloadHelper", "Download failed", new HashMap<String, Object>() {
                                {
                                    put("target_url", task.getTargetUrl());
                                }
                            });
                        } else {
                            Logger.info("DownloadHelper", "Download success", new HashMap<String, Object>() {
                                {
                                    put("target_url", task.getTargetUrl());
                                }
                            });
                            // End trackers fire before the installer opens. If it cannot be opened
                            // the task is dropped; if it opens, the task stays until the
                            // package-added receiver sees the install.
                            task.fireTrackers("download_ended_trackers");
                            if (!openApkInstaller(downloadId, task, localUri)) {
                                downloadTasks.remove(downloadId);
                            }
                        }
                    } else {
                        // No row for the id also counts as a failure; there is no DownloadManager
                        // record left to remove here.
                        if (cursor != null) {
                            cursor.close();
                        }
                        downloadCache.remove(task.getTargetUrl());
                        downloadTasks.remove(downloadId);
                        Logger.warn("DownloadHelper", "Download failed", new HashMap<String, Object>() {
                            {
                                put("target_url", task.getTargetUrl());
                            }
                        });
                    }
                }
            } catch (Exception e) {
                Logger.error("DownloadHelper", "Download failed", e);
            }
        }
    };

    /**
     * 监听下载对应的App的安装成功
     */
    private static BroadcastReceiver packageInstalledReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    String packageName = intent.getDataString();
                    if (packageName != null) {
                        // The data string carries a package: URI, and the 8-character prefix is
                        // stripped: "package:com.foo" becomes "com.foo".
                        if (packageName.startsWith("package:")) {
                            packageName = packageName.substring(8);
                        }
                        // Removing rather than reading means a repeated broadcast for the same
                        // package finds nothing and fires no second set of trackers.
                        Long downloadId = installTaskIds.remove(packageName);
                        if (downloadId != null) {
                            final AdItem task = downloadTasks.remove(downloadId);
                            if (task != null) {
                                final String packageName2 = packageName;
                                Logger.info("DownloadHelper", "Install complete", new HashMap<String, Object>() {
                                    {
                                        put("target_url", task.getTargetUrl());
                                        put("package_name", packageName2);
                                    }
                                });
                                task.fireTrackers("installed_trackers");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error("DownloadHelper", "Install failed", e);
            }
        }
    };

    static void registerReceivers() {
        // Neither receiver sees anything until this runs, and both stay registered on the
        // application context.
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        AppContext.getContext().registerReceiver(downloadCompleteReceiver, intentFilter);
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: URI, and a filter without this data scheme
        // does not match them.
        intentFilter.addDataScheme("package");
        AppContext.getContext().registerReceiver(packageInstalledReceiver, intentFilter);
    }

    /**
     * 开始下载任务
     *
     * @param uri  下载地址
     * @param task 下载任务
     */
    static synchronized void startDownload(Uri uri, AdItem task) {
        // The method is synchronized on the class, so concurrent clicks read and fill
        // downloadCache one at a time. Any exception is logged at the bottom and no tracker fires.
        try {
            // A task whose package is already installed, at any version since the minimum is 0,
            // just launches the app; nothing is downloaded or tracked.
            if (!launchIfInstalled(task.getPackageName(), 0)) {
                DownloadManager downloadManager = (DownloadManager) AppContext.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                }
                String targetUrl = uri.toString();
                task.setDownloadUrl(targetUrl);
                // The cache is keyed by the full URL string, so a repeat click on the same link is
                // routed by the state of its earlier download.
                DownloadCache.CacheEntry entry = downloadCache.get(targetUrl);
                if (entry != null) {
                    Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(entry.downloadId));
                    if (cursor != null && cursor.moveToFirst()) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // Pending, running and paused downloads only show a toast and return, so
                        // the same URL is not enqueued twice while the first is alive.
                        if (status == DownloadManager.STATUS_PENDING) {
                            Toast.makeText(AppContext.getContext(), "下载已挂起，网络恢复后继续", Toast.LENGTH_SHORT).show();
                            cursor.close();
                            return;
                        } else if (status == DownloadManager.STATUS_RUNNING) {
                            long downloadSoFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            long totalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            // Progress is bytes so far times 100 divided by the total, in whole
                            // percent, multiplying first to keep integer precision: 3,000,000 of
                            // 12,000,000 bytes shows 25, and a total that is not positive shows 0.
                            Toast.makeText(AppContext.getContext(), "正在下载中，已完成 " + (totalSize > 0 ? downloadSoFar * 100 / totalSize : 0) + "%，请耐心等待", Toast.LENGTH_SHORT).show();
                            cursor.close();
                            return;
                        } else if (status == DownloadManager.STATUS_PAUSED) {
                            Toast.makeText(AppContext.getContext(), "下载已暂停，请手动恢复", Toast.LENGTH_SHORT).show();
                            cursor.close();
                            return;
                        } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            // A finished download whose package is installed at or above the
                            // cached version code launches the app instead. With cached version 12
                            // and installed version 11, it falls through to the installer.
                            if (launchIfInstalled(entry.packageName, entry.versionCode)) {
                                cursor.close();
                                return;
                            }
                            Uri localUri = parseLocalUri(cursor);
                            cursor.close();
                            if (localUri != null) {
                                // The task is registered under the old id before the installer
                                // opens, so the package-added receiver can find it. If the
                                // installer cannot be opened the registration is undone and a
                                // fresh download is enqueued below.
                                downloadTasks.put(entry.downloadId, task);
                                if (openApkInstaller(entry.downloadId, task, localUri)) {
                                    return;
                                }
                                downloadTasks.remove(entry.downloadId);
                            }
                        } else {
                            // Any other status, such as failed, falls through to a new download.
                            cursor.close();
                        }
                    } else if (cursor != null) {
                        cursor.close();
                    }
                }
                // The request is typed as an APK, keeps a notification visible during and after
                // the download, and saves into the app's external Downloads files directory under
                // the URL's last path segment.
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setMimeType("application/vnd.android.package-archive");
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    request.allowScanningByMediaScanner();
                }
                request.setDestinationInExternalFilesDir(AppContext.getContext(), Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
                // The new id goes into the cache at once, so a second click while this download
                // runs hits the status branches above instead of enqueuing again; openApkInstaller
                // fills in package and version later.
                long downloadId = downloadManager.enqueue(request);
                downloadCache.put(targetUrl, downloadId, "", 0);
                Toast.makeText(AppContext.getContext(), "", Toast.LENGTH_SHORT).show();
                // The task is keyed by the new id, which is how the completion receiver finds it.
                downloadTasks.put(downloadId, task);
                Logger.info("DownloadHelper", "Download start", new HashMap<String, Object>() {
                    {
                        put("target_url", task.getTargetUrl());
                    }
                });
                task.fireTrackers("download_begin_trackers");
            }
        } catch (Exception e) {
            Logger.error("DownloadHelper", "Download failed", e);
        }
    }

    /**
     * Launches the installed app and returns true only when the package exists at a version code
     * of at least versionCode and has a launch intent. A null or empty name, an unknown package, a
     * missing launch intent or a missing activity all return false.
     */
    private static boolean launchIfInstalled(String packageName, int versionCode) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        PackageManager packageManager = AppContext.getContext().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null && packageInfo.versionCode >= versionCode) {
                try {
                    Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                    if (intent != null) {
                        // Starting from the application context rather than an Activity needs a
                        // new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppContext.getContext().startActivity(intent);
                        return true;
                    }
                } catch (ActivityNotFoundException e) {
                    // 找不到Activity
                }
            }
        } catch (PackageManager.NameNotFoundException e1) {
            // 没有检索到包名
        }

        return false;
    }

    /**
     * Any failure reading or parsing the local URI column yields null, which every caller treats
     * as a failed or unusable download.
     */
    private static Uri parseLocalUri(Cursor cursor) {
        Uri uri = null;
        try {
            String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            uri = Uri.parse(localUri);
        } catch (Throwable ignored) {
        }
        return uri;
    }

    /**
     * Parses the downloaded archive at the URI's path. Returns false when it cannot be parsed or
     * the installer activity cannot be started. On success, the package name and version are
     * recorded on the task, in installTaskIds and in the cache, so later clicks can launch or
     * reinstall by version.
     */
    private static boolean openApkInstaller(long downloadId, AdItem task, Uri uri) {
        String filePath = uri.getPath();
        PackageInfo packageInfo = AppContext.getContext().getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (packageInfo == null) {
            return false;
        }
        task.setPackageName(packageInfo.packageName);
        installTaskIds.put(packageInfo.packageName, downloadId);
        downloadCache.put(task.getTargetUrl(), downloadId, packageInfo.packageName, packageInfo.versionCode);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            AppContext.getContext().startActivity(intent);
            return true;
        } catch (Throwable ignored) {
        }
        return false;
    }
}
