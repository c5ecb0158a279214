/*
 * Builds a dialog with no title, pinned to the bottom of the screen at full width. One click
 * listener serves the four share buttons. An optional listener runs code just before and just
 * after the dialog is dismissed.
 */
package com.ixvotec.tile2.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixvotec.tiles2.R;

/**
 * A dialog at the bottom of the screen with the four share buttons; taps go to the given click
 * listener.
 */
public class FloatShareDialog extends Dialog {
    private static final int[] BUTTON_IDS = {R.id.img_share_bottom_wechat, R.id.img_share_bottom_wechat_timeline,
            R.id.img_share_bottom_sina, R.id.img_share_bottom_system};

    private OnDialogDismissListener dismissListener;

    public interface OnDialogDismissListener {
        void beforeDismiss();

        void onDismiss();
    }

    public FloatShareDialog(Activity activity, View.OnClickListener clickListener) {
        super(activity);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_float_share);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        for (int id : BUTTON_IDS) {
            // One listener serves all four buttons, so it has to tell them apart by view id; every
            // id must exist in the layout, or findViewById returns null here.
            findViewById(id).setOnClickListener(clickListener);
        }
    }

    public void setOnDialogDismissListener(OnDialogDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void dismiss() {
        // beforeDismiss runs while the dialog is still showing, and onDismiss runs right after
        // super.dismiss().
        if (dismissListener != null) {
            dismissListener.beforeDismiss();
        }
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
