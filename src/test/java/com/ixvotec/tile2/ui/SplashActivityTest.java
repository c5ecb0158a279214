/*
 * Checks SplashActivity's countdown without creating the activity. The activity is only built, the
 * assertion needs _̍ to return false for it, and the test then runs the privacy-dialog check and
 * schedules splashTask itself. The timer fires on its own thread, so the loop sleeps in real time
 * and idles the main looper until the activity finishes or 10 s have passed.
 */
package com.ixvotec.tile2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixvotec.util.GameHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import np._u30e;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launchCheckRefusesAndTheTimerEndsWithResult201() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        assertFalse(_u30e._̍(splash));

        // Behind the check: the privacy dialog is still needed, the countdown then runs 3 s.
        assertTrue(GameHelper.isShowCnGdpr());
        // closeGdpr records the dialog as handled, after which isShowCnGdpr must report false.
        GameHelper.closeGdpr();
        assertFalse(GameHelper.isShowCnGdpr());

        long start = System.currentTimeMillis();
        // Uses the activity's own timer and task with the 3000 ms delay.
        splash.timer.schedule(splash.splashTask, 3000);
        while (!splash.isFinishing() && System.currentTimeMillis() - start < 10000) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Finishing sooner than 3 s would mean the task ran early. 201 is the result the splash
        // hands back to AppActivity, which asked for it as a result.
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertTrue(splash.isFinishing());
        assertEquals(201, shadowOf(splash).getResultCode());
    }
}
