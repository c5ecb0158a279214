/*
 * Checks WebViewHelper.handleClickAction for each ad action_type: which activity or download it
 * starts, what listener events it sends through an AdListenerDispatcher, and what it returns. Each
 * click builds an AdItem from action_type, a fixed target_url and an optional deeplink_url, and
 * passes the tracking map. It then idles the main looper so dispatcher events land in
 * AdListenerDispatcherTest.events, which setUp clears.
 */
package com.xy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class WebViewHelperTest {
    private Application app;
    private AdListenerDispatcher dispatcher;
    /**
     * A key and a value that need escaping, so the query building can be checked: "click id" =
     * "a&b" becomes click%20id=a%26b.
     */
    private final HashMap<String, String> tracking = new HashMap<String, String>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dispatcher = new AdListenerDispatcher();
        AdListenerDispatcherTest.events.clear();
        dispatcher.setListener(AdListenerDispatcherTest.recorder(AdListener.class));
        tracking.put("click id", "a&b");
    }

    private boolean click(int actionType, String targetUrl, String deeplink) throws Exception {
        AdItem ad = new AdItem(new JSONObject().put("action_type", actionType).put("target_url", "https://ads.example/target")
                .put("deeplink_url", deeplink));
        boolean handled = WebViewHelper.handleClickAction(app, dispatcher, "unit", ad, targetUrl, true, tracking);
        // The dispatcher posts its events to the main looper, so they are only recorded after this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /**
     * Each call removes the intent it returns, so null means nothing more was started.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachActionTypeDoesWhatItSays() throws Exception {
        // Type 1 opens LandingPageActivity in a new task, with the passed URL as data and the ad
        // JSON in the "data" extra.
        assertTrue(click(1, "https://ads.example/land", null));
        Intent landing = next();
        assertEquals(LandingPageActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("https://ads.example/land", landing.getDataString());
        assertEquals(1, new JSONObject(landing.getStringExtra("data")).getInt("action_type"));
        assertTrue((landing.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Type 2 opens the link itself, with the tracking map appended as an encoded query.
        assertTrue(click(2, "https://ads.example/app", null));
        assertEquals("https://ads.example/app?click%20id=a%26b", next().getDataString());
        // Event 0 comes from the first click; this click adds onOpened and then onLeftApplication.
        assertEquals("onOpened", AdListenerDispatcherTest.events.get(1));
        assertEquals("onLeftApplication", AdListenerDispatcherTest.events.get(2));

        // Type 5 is accepted but starts nothing; an unknown type such as 42 returns false and
        // starts nothing.
        assertTrue(click(5, "https://ads.example/x", null));
        assertNull(next());
        assertFalse(click(42, "https://ads.example/x", null));
        assertNull(next());

        // Type 7 prefers deeplink_url; without one it opens the ad's target_url, not the URL
        // passed in.
        assertTrue(click(7, "https://ads.example/x", "shop://item/7"));
        assertEquals("shop://item/7", next().getDataString());
        assertTrue(click(7, "https://ads.example/x", null));
        assertEquals("https://ads.example/target", next().getDataString());

        // Type 9 opens the passed URL as it is.
        assertTrue(click(9, "https://ads.example/link", null));
        assertEquals("https://ads.example/link", next().getDataString());

        // Type 6 enqueues the URL with DownloadManager instead of starting an activity.
        assertTrue(click(6, "https://ads.example/click-download.apk", null));
        assertEquals(1, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void unopenableLinksFallBack() throws Exception {
        // With checkActivities on, starting an intent that nothing resolves fails. Type 2 then
        // falls back to LandingPageActivity, and type 3 with a geo URI still returns true but
        // starts nothing.
        shadowOf(app).checkActivities(true);
        assertTrue(click(2, "https://ads.example/app", null));
        assertEquals(LandingPageActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(click(3, "geo:0,0", null));
        assertNull(next());
    }
}
