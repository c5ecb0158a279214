/*
 * Drives LandingPageActivity from an ad intent. The activity loads the intent's URL in a WebView
 * that is the first child of the content view. When the page finishes, it injects a script tag
 * pointing at the locally cached copy of script_name under UrlHelper.SCRIPT_DIR, with script_query
 * added. The test also checks full-screen custom views: showing one puts it on the root view and
 * hides the WebView, and hiding it calls back, detaches it and restores the system UI after a
 * delay. Pause, resume and destroy must be passed on to the WebView.
 */
package com.xy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LandingPageActivityTest {

    @Test
    public void showsThePageInjectsTheScriptAndPlaysVideoFullScreen() throws Exception {
        // An empty file in the script directory is enough for the injected tag to point at the
        // cached copy.
        File cached = new File(RuntimeEnvironment.getApplication().getFilesDir(), UrlHelper.SCRIPT_DIR + "/ad.js");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        JSONObject ad = new JSONObject().put("script_url", "https://ads.example/ad.js").put("script_name", "ad.js")
                .put("script_query", "v=2");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ads.example/land")).putExtra("data", ad.toString());
        ActivityController<LandingPageActivity> controller = Robolectric.buildActivity(LandingPageActivity.class, intent).setup();
        // The WebView is the first child of android.R.id.content, which means the activity set it
        // as its content.
        WebView webView = (WebView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView shadow = shadowOf(webView);

        assertEquals("https://ads.example/land", shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // ShadowWebView loads nothing, so the client's page-finished callback is invoked directly.
        shadow.getWebViewClient().onPageFinished(webView, "https://ads.example/land");
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(shadow.getLastLoadedUrl().contains("js.src='" + Uri.fromFile(cached) + "?v=2'"));

        View video = new View(controller.get());
        final boolean[] hidden = {false};
        // Showing the custom view must move it onto the root view and make the WebView INVISIBLE.
        shadow.getWebChromeClient().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        assertEquals(webView.getRootView(), video.getParent());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        // After onHideCustomView, 2 s of delayed looper work must leave the root view's system UI
        // flags at SYSTEM_UI_FLAG_VISIBLE.
        webView.getRootView().dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);
        shadow.getWebChromeClient().onHideCustomView();
        assertTrue(hidden[0] && video.getParent() == null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, webView.getRootView().getSystemUiVisibility());

        // Each lifecycle step must reach the WebView's matching pause, resume or destroy call.
        controller.pause();
        assertTrue(shadow.wasOnPauseCalled());
        controller.resume();
        assertTrue(shadow.wasOnResumeCalled());
        controller.pause().stop().destroy();
        assertTrue(shadow.wasDestroyCalled());
    }
}
