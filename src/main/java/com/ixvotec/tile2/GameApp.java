/*
 * Stores the application context statically for helpers that have none of their own, and
 * initializes the preferences and the SDK context at start.
 */
package com.ixvotec.tile2;

import android.app.Application;
import android.content.Context;

import com.ixvotec.util.PreferencesUtil;
import com.xy.sdk.AppContext;

public class GameApp extends Application {
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        PreferencesUtil.init(this);
        AppContext.init(this);
    }
}
