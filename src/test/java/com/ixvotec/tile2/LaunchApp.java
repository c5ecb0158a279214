/*
 * Boots the app under Robolectric the way a launcher does and prints each stage instead of
 * asserting it. It finds the launcher activity through the package manager and drives it through
 * its full lifecycle. It then reads back the splash screen that activity asked for as a result,
 * the loaded string table, and the NativeUtil log lines a scene change produces. The printed
 * values come from shared singletons (GameApp.mContext, LocalizedStrings, GameSceneHolder), which
 * are only filled once the application and activity have been set up.
 */
package com.ixvotec.tile2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.ixvotec.game.GameSceneHolder;
import com.ixvotec.game.LocalizedStrings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * Not a test: starts the app under Robolectric as the host would (GameApp, then the manifest's
 * launcher activity) and prints what it did. Run with: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        // Limiting the query to this package means only this app's launcher entry comes back;
        // found.get(0) would throw if the manifest declared none.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        String name = found.get(0).activityInfo.name;
        // GameApp.mContext is already set here because Robolectric creates the application before
        // the test body runs.
        System.out.println("LAUNCH application " + GameApp.mContext.getClass().getName());
        System.out.println("LAUNCH activity " + name);
        // setup() runs create, start, post-create, resume and visible, so anything the activity
        // starts while launching is recorded by the time get() returns.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();

        Intent splash = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println("LAUNCH asked for " + splash.getComponent().getClassName() + " for a result");
        System.out.println("LAUNCH strings loaded for " + LocalizedStrings.getInstance().getCurrentLocale()
                + ": share_title = " + LocalizedStrings.getInstance().getStringByTid("share_title"));

        // valueOf(0) turns the number into a scene, whose name is printed next. The scene listener
        // then logs its native calls under the NativeUtil tag, which the loop reads back.
        GameSceneHolder.getInstance().onUiChanged(GameSceneHolder.GameScene.valueOf(0));
        System.out.println("LAUNCH the game switched to " + GameSceneHolder.getInstance().getCurrentScene()
                + "; the registered scene listener told the native side:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeUtil")) {
            System.out.println("LAUNCH   " + item.msg);
        }
    }
}
