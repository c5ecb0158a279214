package com.ixvotec.policy.cnprivacy;

/**
 * The user's answer in the policy dialogs.
 */
public interface GdprDialogListener {
    void onPositiveClick();

    void onNegativeClick();
}
