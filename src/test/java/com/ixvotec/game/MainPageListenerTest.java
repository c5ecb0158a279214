/*
 * Checks which scenes make MainPageListener call native code, counting calls by their NativeUtil
 * log lines. Scenes 0 and 2 send update notices, the update check goes out only once,
 * notifyAttentionWechat needs the key_open_wechat_public preference set, and scenes 4 and 5 call
 * nothing.
 */
package com.ixvotec.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvotec.game.GameSceneHolder.GameScene;
import com.ixvotec.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainPageListenerTest {
    /**
     * Counts the NativeUtil log lines starting with prefix; the empty prefix counts them all.
     */
    private static int nativeCalls(String prefix) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeUtil")) {
            count += item.msg.startsWith(prefix) ? 1 : 0;
        }
        return count;
    }

    private static void onUiChanged(int scene) {
        GameSceneHolder.getInstance().onUiChanged(GameScene.valueOf(scene));
    }

    @Test
    public void mainPageScenesNotifyAndCheckForAnUpdateOnce() {
        GameSceneHolder holder = GameSceneHolder.getInstance();
        holder.addGameSceneListener(new MainPageListener());
        // Scene 4 alone calls nothing native.
        onUiChanged(4);
        assertEquals(0, nativeCalls(""));

        onUiChanged(0);
        int notifies = nativeCalls("sendNotifyUpdate");
        assertTrue(notifies > 0);
        // Scene 0 sends at least one update notice and exactly one update check.
        assertEquals(1, nativeCalls("sendCheckUpdate"));
        assertEquals(0, nativeCalls("notifyAttentionWechat"));

        PreferencesUtil.setBoolean("key_open_wechat_public", true);
        onUiChanged(2);
        assertTrue(nativeCalls("sendNotifyUpdate") > notifies);
        // After scene 2 the check count stays 1, so the check is sent once, while the notices keep
        // coming.
        assertEquals(1, nativeCalls("sendCheckUpdate"));
        assertTrue(nativeCalls("notifyAttentionWechat") > 0);

        // Scenes 5 and 4 after that add no native calls at all.
        int calls = nativeCalls("");
        onUiChanged(5);
        onUiChanged(4);
        assertEquals(calls, nativeCalls(""));
        holder.onUiChanged(null);
    }
}
