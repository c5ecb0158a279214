/*
 * Reads the app's manifest meta-data through the application context to tell whether this build is
 * the tencent flavor.
 */
package com.ixvotec.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ixvotec.tile2.GameApp;

/**
 * The build flavor comes from the manifest's "flavor" meta-data.
 */
public class FlavorUtil {
    public static boolean isTencentFlavor() {
        try {
            ApplicationInfo info = GameApp.mContext.getPackageManager().getApplicationInfo(
                    GameApp.mContext.getPackageName(), PackageManager.GET_META_DATA);
            // No meta-data bundle, or a missing or different "flavor" value, means the build is
            // not tencent.
            return info.metaData != null && "tencent".equals(info.metaData.getString("flavor"));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
