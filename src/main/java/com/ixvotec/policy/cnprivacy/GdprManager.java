/*
 * Starts the policy dialog flow and records consent. The source passed in is kept in a static
 * field so reporters can read it while the dialog is up. Agreement is stored through
 * PreferenceHelper as a state string plus a millisecond timestamp.
 */
package com.ixvotec.policy.cnprivacy;

import android.app.Activity;

public class GdprManager {
    static final String KEY_GDPR_STATE = "key_cn_gdpr_state";
    static final String KEY_GDPR_AGREED_TIME = "key_cn_gdpr_agreed_time";

    /**
     * Where the policy flow now on screen was started from; reports carry it.
     */
    private static int sourceType = 100;

    public static void showGDPRPolicyAndAdStayInformedDialog(Activity activity, GdprDialogListener listener,
                                                             int sourceType) {
        // Set before the dialog is built so that any report made from it carries this source.
        GdprManager.sourceType = sourceType;
        GdprPolicyDialog dialog = new GdprPolicyDialog(activity, sourceType);
        dialog.setDialogListener(listener);
        dialog.show();
    }

    /**
     * Saves the consent with its time.
     */
    public static void setGDPRAgreed(Activity activity) {
        PreferenceHelper.setString(KEY_GDPR_STATE, "agreed");
        PreferenceHelper.setLong(KEY_GDPR_AGREED_TIME, System.currentTimeMillis());
    }

    static int getSourceType() {
        return sourceType;
    }
}
