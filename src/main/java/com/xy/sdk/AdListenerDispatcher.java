/*
 * Delivers ad lifecycle callbacks to one AdListener, and named custom events to per-name
 * CustomListeners with a GlobalListener as fallback. Each call is posted to a Handler, so
 * listeners run on that Handler's thread whichever thread reported the event. Every callback runs
 * inside a try/catch that logs any Throwable, so a failing listener does not propagate back into
 * the posting Handler's loop. The opened and closed events share openedFlag: notifyClosed delivers
 * only after a notifyOpened that has not yet been closed.
 */
package com.xy.sdk;

import android.os.Handler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

final class AdListenerDispatcher {
    /**
     * Keyed by custom event name. A second put for the same name replaces the first, and
     * ConcurrentHashMap rejects a null name or listener with a NullPointerException.
     */
    private Map<String, CustomListener> customListeners = new ConcurrentHashMap<String, CustomListener>();

    private GlobalListener globalListener;
    private AdListener listener;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this dispatcher,
     * so every posted callback runs there; constructing it on a thread without a looper throws.
     */
    private final Handler handler = new Handler();

    /**
     * True between a notifyOpened that found a listener and the next notifyClosed; it keeps closed
     * events paired with opened ones.
     */
    private AtomicBoolean openedFlag = new AtomicBoolean(false);

    CustomListener findCustomListener(String customEventName) {
        return customListeners.get(customEventName);
    }

    AdListener getListener() {
        return this.listener;
    }

    void notifyImpressionError(final int code, final String msg) {
        // The null check runs on the caller's thread, but the runnable reads the field again when
        // it runs. A listener set in between gets the event, and one cleared in between ends in
        // the logged catch; every notify method below follows this pattern.
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onImpressionReceivedError(code, msg);
                    } catch (Throwable ignored) {
                        Logger.error("Listener.onImpressionReceivedError", ignored);
                    }
                }
            });
        }
    }

    void setGlobalListener(GlobalListener listener) {
        globalListener = listener;
    }

    void setListener(AdListener listener) {
        this.listener = listener;
    }

    void notifyFailedToLoad(final Exception e) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onFailedToLoad(e);
                    } catch (Throwable ignored) {
                        Logger.error("Listener.onFailedToLoad", ignored);
                    }
                }
            });
        }
    }

    void putCustomListener(String customEventName, CustomListener listener) {
        customListeners.put(customEventName, listener);
    }

    /**
     * Unlike the notify methods, nothing is checked before posting, so a runnable is posted even
     * when no listener exists for the name.
     */
    void dispatchCustomEvent(final String customEventName, final String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The lookup happens at delivery time, so a listener removed after posting no
                    // longer receives the event and the global listener gets it instead.
                    CustomListener listener = findCustomListener(customEventName);
                    if (listener != null) {
                        listener.on(data);
                    } else {
                        // The global listener is only a fallback and never sees an event whose
                        // name has its own listener.
                        if (globalListener != null) {
                            globalListener.on(customEventName, data);
                        }
                    }
                } catch (Throwable ignored) {
                    Logger.error("CustomListener", ignored);
                }
            }
        });
    }

    GlobalListener getGlobalListener() {
        return globalListener;
    }

    void removeCustomListener(String customEventName) {
        customListeners.remove(customEventName);
    }

    void clearCustomListeners() {
        customListeners.clear();
    }

    void notifyRendered() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onRendered();
                    } catch (Throwable ignored) {
                        Logger.error("Listener.onRendered", ignored);
                    }
                }
            });
        }
    }

    void notifyImpressionFinished() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onImpressionFinished();
                    } catch (Throwable ignored) {
                        Logger.error("Listener.onImpressionFinished", ignored);
                    }
                }
            });
        }
    }

    void notifyImpressionFailed() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onImpressionFailed();
                    } catch (Throwable ignored) {
                        Logger.error("Listener.onImpressionFailed", ignored);
                    }
                }
            });
        }
    }

    void notifyLoaded() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onLoaded();
                    } catch (Throwable ignored) {
                        Logger.error("Listener.onLoaded", ignored);
                    }
                }
            });
        }
    }

    void notifyClicked() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onClicked();
                    } catch (Throwable ignored) {
                        Logger.error("Listener.onClicked", ignored);
                    }
                }
            });
        }
    }

    void notifyLeftApplication() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onLeftApplication();
                    } catch (Throwable ignored) {
                        Logger.error("Listener.onLeftApplication", ignored);
                    }
                }
            });
        }
    }

    void notifyOpened() {
        if (listener != null) {
            // The flag is set at call time, before the callback runs, and only when a listener
            // exists; without one, a later notifyClosed is dropped as well.
            openedFlag.set(true);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onOpened();
                    } catch (Throwable ignored) {
                        Logger.error("Listener.onOpened", ignored);
                    }
                }
            });
        }
    }

    void notifyClosed() {
        // compareAndSet clears the flag atomically, so each opened yields at most one closed:
        // opened, closed, closed delivers a single onClosed, and closed with no prior opened
        // delivers none.
        if (listener != null && openedFlag.compareAndSet(true, false)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onClosed();
                    } catch (Throwable ignored) {
                        Logger.error("Listener.onClosed", ignored);
                    }
                }
            });
        }
    }
}
