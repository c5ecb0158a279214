package com.ixvotec.policy.cnprivacy;

import android.app.Activity;
import android.util.Log;

/**
 * Reports what happened in the privacy dialogs: dialog 1 policy, 2 cancel; the action codes are
 * the dialogs' own. The analytics service is not part of this project, so the report string goes
 * to the log under the table name.
 */
public class GdprReporter extends ReportRecord {
    private static final String TABLE_NAME = "cn_gdpr";

    public GdprReporter() {
        super(TABLE_NAME);
    }

    public void report(Activity activity, int dialog, int action) {
        putInt("dialog", dialog);
        putInt("action", action);
        putInt("source", GdprManager.getSourceType());
        Log.i(getTableName(), buildToReportStr());
    }
}
