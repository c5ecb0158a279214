/*
 * Converts dp to rounded pixels with the application context's screen density, and starts a
 * service from a given context.
 */
package com.ixvotec.util;

import android.content.Context;
import android.content.Intent;

import com.ixvotec.tile2.GameApp;

public class ServiceUtil {
    public static int dp2px(int dp) {
        return Math.round(dp * GameApp.mContext.getResources().getDisplayMetrics().density);
    }

    public static void startService(Context context, Intent intent) {
        context.startService(intent);
    }
}
