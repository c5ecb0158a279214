/*
 * Static helpers for ad WebViews: settings and scroll appearance, script injection once the page
 * is complete, teardown, pause and resume. Clicks are routed by the ad's action type to the in-app
 * landing page, an external app, a download or the ad item itself. Click paths report to
 * AdListenerDispatcher: opened only when the caller asks for it, and left-application whenever an
 * external intent starts.
 */
package com.xy.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;

final class WebViewHelper {

    /**
     * The name passed to removeJavascriptInterface when a WebView is destroyed.
     */
    final static String JS_INTERFACE_NAME = StringHelper.decode("");

    static void startIntent(Context context, Intent intent) {

        // Starting an activity from a context that is not an Activity needs a new task; an
        // Activity context keeps the current one.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Listeners are told only after startActivity returns. If no app handles the URI,
     * ActivityNotFoundException reaches the caller and nothing is notified.
     */
    private static void openViaIntent(Context context, AdListenerDispatcher adListenerDispatcher, Uri uri, boolean isClick) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        startIntent(context, intent);
        if (isClick) {
            adListenerDispatcher.notifyOpened();
        }
        adListenerDispatcher.notifyLeftApplication();
    }

    private static void openInBrowserOrApp(final Context context, final AdListenerDispatcher adListenerDispatcher, final String unitId, final AdItem task,
                                           final String url, boolean isClick) {
        Uri uri = Uri.parse(url);
        // http and https links, matched case-insensitively, open the in-app landing page with the
        // ad data as an extra. Opened may fire, but left-application never does, since the user
        // stays in the app.
        if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
            Intent intent = new Intent(context, LandingPageActivity.class);
            intent.setData(uri);
            intent.putExtra("data", task.getData().toString());
            startIntent(context, intent);
            if (isClick) {
                adListenerDispatcher.notifyOpened();
            }
        } else {
            // Any other scheme goes to an outside app; when none handles it, the failure is only
            // logged and no listener is told.
            try {
                openViaIntent(context, adListenerDispatcher, uri, isClick);
            } catch (ActivityNotFoundException e) {
                Logger.error("openInApp", e, new HashMap<String, Object>() {
                    {
                        put("unitId", unitId);
                    }
                });
            }
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    static void applyWebSettings(WebSettings settings) {
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setSupportMultipleWindows(false);
        settings.setSaveFormData(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("utf-8");

        // The file-URL access settings exist only from Jelly Bean on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        // A failure here is logged, and the remaining settings still apply.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("Helper.init.setLayoutAlgorithm", e);

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    static void disableScrollbars(WebView webView) {
        webView.setScrollContainer(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setScrollbarFadingEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalFadingEdgeEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalFadingEdgeEnabled(false);
        // Besides removing scrollbars and overscroll, the drawing cache is turned on and the
        // background made transparent, so the host layout shows behind the page.
        webView.setDrawingCacheEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    static void injectScript(WebView webView, AdItem ad) {
        String url = null;
        // A local copy of the script is used unless the ad says to skip the cache, with the ad's
        // query appended; without a local URL the remote script URL is used.
        if (!ad.skipScriptCache()) {
            url = UrlHelper.findLocalUrl(ad.getScriptName());
            if (url != null) {
                url += "?" + ad.getScriptQuery();
            }
        }
        // The injected code adds the script tag at once if the document is already complete, and
        // otherwise waits for readystatechange to reach complete, so the script runs only after
        // the page has loaded.
        String javascriptString = "javascript:(function() {" +
                "    var inject = function() {" +
                "        var js = document.createElement('script');" +
                "        js.src='" + (url == null ? ad.getScriptUrl() : url) + "';" +
                "        document.body.appendChild(js);" +
                "    };" +
                "    if (document.readyState == 'complete') {" +
                "        inject();" +
                "    } else {" +
                "        document.addEventListener('readystatechange', function() {" +
                "            if (document.readyState == 'complete') {" +
                "                inject();" +
                "            }" +
                "        });" +
                "    }" +
                "})();";
        webView.loadUrl(javascriptString);
    }

    /**
     * Returns false only for an unrecognized action type; every known type returns true, even when
     * nothing could be opened.
     */
    static boolean handleClickAction(final Context context, final AdListenerDispatcher adListenerDispatcher, final String unitId, final AdItem task,
                                     String targetUrl, final boolean notifyOpen, final HashMap<String, String> tracking) {
        // Tracking parameters are merged into the link used by the intent and download paths.
        // Action 9 and the landing-page fallback below receive the unmerged targetUrl.
        final String linkInHtml = AdItem.buildUrl(targetUrl, tracking);
        final Uri uri = Uri.parse(linkInHtml);
        switch (task.getActionType()) {
            // Type 1, and type 2 when no app handles the link, fall out of the switch to
            // openInBrowserOrApp.
            case 1:
                break;
            case 2:
                try {
                    openViaIntent(context, adListenerDispatcher, uri, notifyOpen);
                    return true;
                } catch (ActivityNotFoundException e) {
                    break;
                }
            // Types 3 and 4 have no fallback: a missing handler is logged and the click still
            // counts as handled.
            case 3:
            case 4:
                try {
                    openViaIntent(context, adListenerDispatcher, uri, notifyOpen);
                    return true;
                } catch (ActivityNotFoundException e) {
                    Logger.info("Open Map or Diag", e, new HashMap<String, Object>() {
                        {
                            put("link_in_html", uri.toString());
                            put("deeplink_url", task.getDeeplinkUrl());
                            put("target_url", task.getTargetUrl());
                        }
                    });
                    return true;
                }
            // Types 5 and 8 are consumed without any action.
            case 5:
            case 8:
                return true;
            case 6:
                DownloadHelper.startDownload(uri, task);
                return true;
            case 7:
                Logger.error("DeepLink", "Open DeepLink", new HashMap<String, Object>() {
                    {
                        put("link_in_html", uri.toString());
                        put("deeplink_url", task.getDeeplinkUrl());
                        put("target_url", task.getTargetUrl());

                    }
                });
                if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
                    try {
                        openViaIntent(context, adListenerDispatcher, uri, notifyOpen);
                        return true;
                    } catch (ActivityNotFoundException e) {
                    }
                }
                if (task.getDeeplinkUrl() != null && !task.getDeeplinkUrl().isEmpty()) {
                    try {
                        openViaIntent(context, adListenerDispatcher, Uri.parse(task.getDeeplinkUrl()), notifyOpen);
                        return true;
                    } catch (ActivityNotFoundException e) {
                    }
                }
                if (task.getTargetUrl() != null && !task.getTargetUrl().isEmpty()) {
                    try {
                        openViaIntent(context, adListenerDispatcher, Uri.parse(task.getTargetUrl()), notifyOpen);
                        return true;
                    } catch (ActivityNotFoundException e) {
                    }
                }
                try {
                    openViaIntent(context, adListenerDispatcher, uri, notifyOpen);
                    return true;
                } catch (ActivityNotFoundException e) {
                    Logger.info("DeepLink", e, new HashMap<String, Object>() {
                        {
                            put("link_in_html", uri.toString());
                            put("deeplink_url", task.getDeeplinkUrl());
                            put("target_url", task.getTargetUrl());
                        }
                    });
                    return true;
                }
            // The raw targetUrl goes to the ad item itself.
            case 9:
                task.handleLink(targetUrl);
                return true;
            // An unknown type is logged and reported as not handled.
            default:
                Logger.warn("Invalid Action Value", "" + task.getActionType());
                return false;
        }
        openInBrowserOrApp(context, adListenerDispatcher, unitId, task, targetUrl, notifyOpen);
        return true;
    }

    static void destroyWebView(final WebView webView) {
        // Loading stops and every client, listener and the script interface are detached before
        // the view leaves its parent, so no more callbacks reach the ad code.
        webView.stopLoading();
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        webView.setOnTouchListener(null);
        webView.setDownloadListener(null);
        webView.removeJavascriptInterface(JS_INTERFACE_NAME);
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.removeAllViews();
    }


    static void pauseWebView(final WebView webView) {


        // Only this WebView is paused; its JavaScript timers keep running.
        webView.onPause();
    }

    static void resumeWebView(final WebView webView) {



        webView.onResume();

        // resumeTimers is process-wide, so it also restarts timers that pauseTimers stopped for
        // every other WebView.
        webView.resumeTimers();

    }
}
