/*
 * Checks what starting AppActivity sets up. The activity becomes the global activity reference,
 * the en-US strings are loaded, SplashActivity is requested for a result, and a scene listener
 * reports home-screen changes to the native side. The restart at the end checks that listeners do
 * not pile up: a second activity must not raise the number of NativeUtil notifications that one
 * scene round trip produces.
 */
package com.ixvotec.tile2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixvotec.game.GameSceneHolder;
import com.ixvotec.game.LocalizedStrings;
import com.ixvotec.tile2.GameApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class AppActivityTest {

    @Test
    public void startReadiesTheGameAndAsksForTheSplash() {
        // The application is created before the test, so its static context must already be this
        // same instance.
        assertSame(RuntimeEnvironment.getApplication(), GameApp.mContext);

        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();

        assertSame(activity, AppActivity.getActivityRef());
        ShadowActivity.IntentForResult splash = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SplashActivity.class.getName(), splash.intent.getComponent().getClassName());
        assertEquals("Share", LocalizedStrings.getInstance().getStringByTid("share_title"));

        // Counted before the restart so the same round trip can be compared afterwards. It must be
        // positive, or an equal count after the restart would prove nothing.
        int notifies = homeNotifies();
        assertTrue(notifies > 0);
        controller.pause().stop().destroy();
        // A fresh activity after destroy. If each create added a listener without dropping the old
        // one, one round trip would log more lines than before, for example 2 instead of 1.
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals(notifies, homeNotifies());
    }

    /**
     * Switches to the playing scene and then back home, and returns how many sendNotifyUpdate
     * lines that logged. Going through UI_GAMEING first means UI_HOME always follows a different
     * scene.
     */
    private static int homeNotifies() {
        int before = notifyLogs();
        GameSceneHolder.getInstance().onUiChanged(GameSceneHolder.GameScene.UI_GAMEING);
        GameSceneHolder.getInstance().onUiChanged(GameSceneHolder.GameScene.UI_HOME);
        return notifyLogs() - before;
    }

    /**
     * ShadowLog keeps entries for the whole test, so this is a running total; homeNotifies takes
     * the difference across its two calls.
     */
    private static int notifyLogs() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeUtil")) {
            count += item.msg.startsWith("sendNotifyUpdate") ? 1 : 0;
        }
        return count;
    }
}
