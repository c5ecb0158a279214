/*
 * Static helpers the game calls for the China privacy closed flag in preferences, the score level
 * stored in ShareData, and posting work to the engine's GL thread.
 */
package com.ixvotec.util;

import com.ixvotec.share.ShareData;

import org.cocos2dx.lib.Cocos2dxHelper;

public class GameHelper {
    private static final String KEY_CN_GDPR_CLOSED = "key_cn_gdpr_closed";

    /**
     * The China privacy dialog is shown until the user has answered it once.
     */
    public static boolean isShowCnGdpr() {
        return !PreferencesUtil.getBoolean(KEY_CN_GDPR_CLOSED, false);
    }

    public static void closeGdpr() {
        // Once this is set, isShowCnGdpr returns false from then on.
        PreferencesUtil.setBoolean(KEY_CN_GDPR_CLOSED, true);
    }

    public static int getScoreLevel() {
        return ShareData.sScoreLevel;
    }

    public static void runOnGLThread(Runnable runnable) {
        Cocos2dxHelper.runOnGLThread(runnable);
    }
}
