/*
 * Checks that GameMessenger runs tasks on the main looper. A task from postMessage runs at the
 * next idle, one from postMessageDelayed runs once its delay has passed, and neither runs before
 * the main looper is idled.
 */
package com.ixvotec.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameMessengerTest {
    private final List<String> ran = new ArrayList<String>();

    private GameMessenger.MessageTask task(final String name) {
        return new GameMessenger.MessageTask() {
            @Override
            public void handleMessage() {
                // Each task fails the test if it runs off the main looper, and records its name so
                // the order can be checked.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                ran.add(name);
            }
        };
    }

    private static void waitForGlThread() throws InterruptedException {
        // Queues a runnable on the GL thread and waits up to 5 s for it, so the test goes on only
        // after the GL thread has reached it.
        final CountDownLatch done = new CountDownLatch(1);
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void tasksRunOnTheUiThreadTheDelayedOneLater() throws Exception {
        GameMessenger.getInstance().postMessageDelayed(task("delayed"), 1000);
        GameMessenger.getInstance().postMessage(task("now"));
        waitForGlThread();
        // Even then nothing has run, because Robolectric's paused main looper runs queued tasks
        // only when idled.
        assertTrue(ran.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("now"), ran);
        // Idling does not move the clock, so 999 ms is one short of the delay; one more
        // millisecond reaches 1000 and runs the delayed task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(List.of("now"), ran);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("now", "delayed"), ran);
    }
}
