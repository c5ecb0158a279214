package com.ixvotec.util;

import android.app.Activity;

/**
 * Logs a lifecycle step with the activity's task and state.
 */
public class LifecycleLogger {
    public static void log(String event, Activity activity) {
        LogUtil.debug("Lifecycle", event + " task=" + activity.getTaskId() + " finishing=" + activity.isFinishing());
    }
}
