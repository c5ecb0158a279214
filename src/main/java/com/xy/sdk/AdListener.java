/*
 * Callbacks for an ad's load, render, impression, click and open/close events, with error details
 * where given.
 */
package com.xy.sdk;

public interface AdListener {
    void onImpressionReceivedError(int code, String msg);

    void onFailedToLoad(Exception e);

    void onRendered();

    void onImpressionFinished();

    void onImpressionFailed();

    void onLoaded();

    void onClicked();

    void onLeftApplication();

    void onOpened();

    void onClosed();
}
