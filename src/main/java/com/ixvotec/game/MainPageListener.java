/*
 * Scene listener that acts each time a main-page scene becomes current. On the first such visit it
 * may queue an account check through TaskRunner. On every visit it sends an update notice,
 * requests an update check unless one was already done, and may prompt about the WeChat public
 * account, all through NativeUtil according to saved preferences.
 */
package com.ixvotec.game;

import com.ixvotec.game.update.UpdateChecker;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.PreferencesUtil;
import com.ixvotec.util.TaskRunner;

public class MainPageListener implements GameSceneHolder.SceneListener {
    /**
     * Cleared after the first main-page visit whether or not a check was queued, so the account
     * check is considered at most once per listener instance.
     */
    private boolean pendingLoginCheck = true;// 需要检测帐号登陆了另一个设备

    @Override
    public void onGameSceneChanged(GameSceneHolder.GameScene newScene) {
        // Reads the holder's scene instead of newScene. This gives the same result, because the
        // holder stores the new scene before notifying.
        if (GameSceneHolder.getInstance().isMainPageShow()) {
            if(pendingLoginCheck) {
                if(PreferencesUtil.getBoolean("key_login_select_account", false)) {
                    //可能需要弹框选择账号
                    TaskRunner.addTask(new TaskRunner.Task() {
                        @Override
                        public void execute() {
                            NativeUtil.checkDiffAccount();
                        }
                    });
                }
                pendingLoginCheck = false;
            }

            NativeUtil.sendNotifyUpdate();
            // Runs only while UpdateChecker.getCheckUpdateOnce reports false for the app context.
            if (!UpdateChecker.getCheckUpdateOnce(GameApp.mContext)) {
                NativeUtil.sendCheckUpdate(false); //检测有没有最新版本
            }
            if(PreferencesUtil.getBoolean("key_open_wechat_public", false)){
                //可以弹关注微信公众号提示框
                NativeUtil.notifyAttentionWechatPulicOnGLThread();
            }
        }
    }

    /**
     * Has an empty body.
     */
    public void showGiftSuccess() {
    }
}
