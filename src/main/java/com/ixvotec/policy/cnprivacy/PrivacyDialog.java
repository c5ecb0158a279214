package com.ixvotec.policy.cnprivacy;

import android.app.Activity;

/**
 * Entry point of the China privacy consent: shows the policy flow and tells the caller whether
 * the user agreed.
 */
public class PrivacyDialog {
    private static final int SOURCE_SPLASH = 1;

    public interface OnGDPRAgreedListener {
        void onGDPRAgreed(boolean gdpr);
    }

    public static void showGDPRDialog(Activity activity, final OnGDPRAgreedListener listener) {
        GdprManager.showGDPRPolicyAndAdStayInformedDialog(activity, new GdprDialogListener() {
            @Override
            public void onPositiveClick() {
                listener.onGDPRAgreed(true);
            }

            @Override
            public void onNegativeClick() {
                listener.onGDPRAgreed(false);
            }
        }, SOURCE_SPLASH);
    }
}
