/*
 * Keeps a static reference to the newest instance and sets up the engine helper. It then loads
 * localized strings for the saved language and country, registers a scene listener and loads
 * message images. It starts the splash screen for a result last, once the Java side is ready, and
 * removes the scene listener again in onDestroy.
 */
package com.ixvotec.tile2.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvotec.game.GameSceneHolder;
import com.ixvotec.game.LocalizedStrings;
import com.ixvotec.game.MainPageListener;
import com.ixvotec.image.MsgImageCache;
import com.ixvotec.util.PreferencesUtil;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * The game's activity. The game itself is native; this readies the Java side and shows the
 * splash screen first.
 */
public class AppActivity extends Activity {
    private static final int REQUEST_SPLASH = 200;

    private static Activity activityRef;

    private final MainPageListener mainPageListener = new MainPageListener();

    public static Activity getActivityRef() {
        return activityRef;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwritten by each newly created instance and left as it is on destroy.
        activityRef = this;
        Cocos2dxHelper.init(this);
        LocalizedStrings.getInstance().init(this, PreferencesUtil.getString("key_language_selected", ""),
                PreferencesUtil.getString("key_country_selected", ""));
        // Paired with the removal in onDestroy; each instance registers and removes its own
        // listener.
        GameSceneHolder.getInstance().addGameSceneListener(mainPageListener);
        MsgImageCache.loadMsgImage();
        startActivityForResult(new Intent(this, SplashActivity.class), REQUEST_SPLASH);
    }

    @Override
    protected void onDestroy() {
        GameSceneHolder.getInstance().removeGameSceneListener(mainPageListener);
        super.onDestroy();
    }
}
