/*
 * Builds a WebView with the SDK's settings and loads the intent's data URL. After each finished
 * page, it injects the ad's script when the ad read from the "data" extra has a script URL.
 * Fullscreen video from the page goes to FullscreenVideoHelper, and pause, resume and destroy are
 * passed to WebViewHelper.
 */
package com.xy.sdk;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows an ad's landing page (the intent's URL) full screen, with the ad's script injected once
 * a page has loaded.
 */
public class LandingPageActivity extends Activity {
    private WebView webView;
    private FullscreenVideoHelper videoHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        WebViewHelper.applyWebSettings(webView.getSettings());
        videoHelper = new FullscreenVideoHelper(webView);
        // A missing or malformed extra gives a null ad, so the page still loads, only without a
        // script.
        final AdItem ad = readAd(getIntent().getStringExtra("data"));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished fires for every page the view finishes, including later
                // navigations, so the script is injected again on each one.
                if (ad != null && ad.getScriptUrl() != null) {
                    WebViewHelper.injectScript(view, ad);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                videoHelper.showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                videoHelper.hideCustomView();
            }
        });
        setContentView(webView);
        Uri url = getIntent().getData();
        // Without a data URL nothing is loaded and the view stays blank.
        if (url != null) {
            webView.loadUrl(url.toString());
        }
    }

    private static AdItem readAd(String data) {
        try {
            // Malformed JSON is logged and treated as no ad.
            return data == null ? null : new AdItem(new JSONObject(data));
        } catch (JSONException e) {
            Logger.warn("LandingPage", "Invalid ad data");
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebViewHelper.resumeWebView(webView);
    }

    @Override
    protected void onPause() {
        // The WebView is paused before super.onPause, mirroring onResume, where it is resumed
        // after super.
        WebViewHelper.pauseWebView(webView);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        WebViewHelper.destroyWebView(webView);
        webView.destroy();
        super.onDestroy();
    }
}
