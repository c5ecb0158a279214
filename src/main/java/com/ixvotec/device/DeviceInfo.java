/*
 * Static helpers that read device and process facts: a system property with a model fallback, the
 * Android ID, the current process name, SIM readiness, and whether a process named after the
 * package is running. The methods share no state. Each one falls back to a default or false
 * instead of throwing. The only exception is isHasSim, which uses the app-wide GameApp.mContext
 * rather than a context passed in.
 */
package com.ixvotec.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixvotec.tile2.GameApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

public class DeviceInfo {
    /**
     * Falls back in two steps. The property value comes first, then Build.MODEL, and only when
     * both are empty is default_value returned. For example, a missing property on a device whose
     * model is non-empty returns the model, never the default.
     */
    public static String SP2(String key, String default_value) {
        String value = SystemProperties.get(key);
        if (TextUtils.isEmpty(value)) {
            value = Build.MODEL;
        }
        if (TextUtils.isEmpty(value)) {
            return default_value;
        }
        return value;
    }

    public static String getAndroidID(Context context) {
        // Any exception while reading the setting leaves this empty id as the result, so callers
        // never see an exception.
        String id = "";
        try {
            id = Settings.System.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

        } catch (Exception e) {

        }
        return id;
    }



    /**
     * Tries three sources in order, and the first hit wins. First the first line of
     * /proc/self/cmdline, then the running process whose pid matches ours (API 21 and up), then
     * the application's declared process name.
     */
    public static String getProcessName(Context context) {
        String procName = null;
        File file = new File("/proc/self/cmdline");
        if (file.exists() && !file.isDirectory()) {
            BufferedReader cmdlineReader = null;
            try {
                cmdlineReader = new BufferedReader(new InputStreamReader(
                        new FileInputStream(file)));
                // The cmdline file holds NUL-separated arguments. trim() strips leading and
                // trailing characters at or below U+0020, so trailing NUL padding is removed from
                // the name.
                String cmdline = cmdlineReader.readLine();
                if (!TextUtils.isEmpty(cmdline)) {
                    procName = cmdline;
                    return procName.trim();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (cmdlineReader != null) {
                        cmdlineReader.close();
                        cmdlineReader = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();

                if (processInfoList != null) {
                    for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                        // Matches by pid, so among several processes of the same app only the
                        // calling one is chosen.
                        if (processInfo.pid == android.os.Process.myPid()) {
                            return processInfo.processName.trim();
                        }
                    }
                }
            }
        }

        return context.getApplicationInfo().processName;
    }

    public static boolean isHasSim()
    {
        // Stays false when the SIM is absent, locked or not ready, and also when any exception is
        // thrown, including a null GameApp.mContext.
        boolean ready = false;
        try{
            TelephonyManager tm = (TelephonyManager)GameApp.mContext.getSystemService(Context.TELEPHONY_SERVICE);
            ready = TelephonyManager.SIM_STATE_READY == tm.getSimState();
        }catch(Exception e){
            e.printStackTrace();
        }
        return ready;
    }

    /**
     * Returns true when a running process has the package name as its process name and lists at
     * least one package. Returns false when the manager or the process list is unavailable.
     */
    public static boolean isUIProcessExist(Context context) {
        String packageName = context.getPackageName();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
        if (processInfoList != null)
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                if (processInfo.pkgList != null && processInfo.pkgList.length >= 1) {
                    if (TextUtils.equals(processInfo.processName, packageName)) {
                        return true;
                    }
                }
            }
        return false;
    }
}
