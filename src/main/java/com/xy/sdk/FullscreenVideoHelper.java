/*
 * Shows a WebView's fullscreen video view over the window's root view and restores the page when
 * it ends. showCustomView adds the view on a black background, hides the system bars and makes the
 * WebView invisible; hideCustomView undoes those steps and tells the stored callback.
 * setFullscreen keeps the bars hidden by re-hiding them shortly after they reappear.
 */
package com.xy.sdk;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class FullscreenVideoHelper {
    private static final ViewGroup.LayoutParams MATCH_PARAMS = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private WebView webView;

    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Created on the first setFullscreen call and reused after that, so it keeps the root view
     * passed on that first call.
     */
    private Runnable hideRunnable;

    FullscreenVideoHelper(WebView webView) {
        this.webView = webView;
    }

    /**
     * 设置容器的全屏状态
     *
     * @param rootView   容器
     * @param fullscreen 是否全屏
     */
    private void setFullscreen(final ViewGroup rootView, boolean fullscreen) {
        if (hideRunnable == null) {
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    // 沉浸式全屏：隐藏状态栏和导航栏
                    rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            };
        }

        if (fullscreen) {
            hideRunnable.run();
            rootView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // A cleared LOW_PROFILE bit means the system bars came back: they are shown,
                    // then hidden again by the same runnable after 1000 ms.
                    if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0) {
                        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        // 系统栏重新出现后，延迟一秒再次隐藏
                        rootView.postDelayed(hideRunnable, 1000);
                    }
                }
            });

        } else {
            // Dropping the listener and any pending re-hide first keeps a delayed hide from
            // reaching the root view after fullscreen ends.
            rootView.setOnSystemUiVisibilityChangeListener(null);
            rootView.removeCallbacks(hideRunnable);
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

    }

    void hideCustomView() {
        // Nothing happens when no custom view is shown or the root view is null. The callback is
        // told last, after the WebView is visible again and fullscreen is cleared.
        if (customView != null) {
            ViewGroup rootView = (ViewGroup) webView.getRootView();
            if (rootView != null) {
                rootView.removeView(customView);
                webView.setVisibility(View.VISIBLE);
                setFullscreen(rootView, false);
                customView = null;
                customViewCallback.onCustomViewHidden();
            }
        }
    }

    void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Only one custom view is shown at a time; a second request is refused by telling its own
        // callback that the view is already hidden.
        if (customView != null) {
            callback.onCustomViewHidden();
        } else {
            ViewGroup rootView = (ViewGroup) webView.getRootView();
            if (rootView != null) {
                rootView.addView(view, MATCH_PARAMS);
                customView = view;
                customView.setBackgroundColor(Color.BLACK);
                setFullscreen(rootView, true);
                // INVISIBLE rather than GONE keeps the WebView's layout space under the overlay.
                webView.setVisibility(View.INVISIBLE);
                customViewCallback = callback;
            }
        }
    }
}
