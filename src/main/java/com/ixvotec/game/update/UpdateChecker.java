package com.ixvotec.game.update;

import android.content.Context;

public class UpdateChecker {
    private static Context checkedApp;

    /**
     * False on the first call in a run of the app (one Application instance), true after it.
     */
    public static synchronized boolean getCheckUpdateOnce(Context context) {
        Context app = context.getApplicationContext();
        boolean checked = app == checkedApp;
        checkedApp = app;
        return checked;
    }
}
