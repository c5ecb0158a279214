/*
 * A modal dialog that asks the user to reconsider after declining the policy. Close, exit and back
 * count as a negative answer. Next reopens the policy flow through GdprManager with the same
 * listener and sourceType. The attached flag, set and cleared by the window callbacks, limits
 * dismiss to times when the dialog is on screen. Showing the dialog and each button choice send
 * their own event codes through GdprReporter.
 */
package com.ixvotec.policy.cnprivacy;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixvotec.commondialog.privacy.R;

public class GdprCancelDialog extends Dialog implements View.OnClickListener{
    /**
     * Small fixed ids replace the layout's ids at runtime, so onClick can switch on constant
     * values.
     */
    private static final int CLOSE_BTN_ID = 1;
    private static final int NEXT_BTN_ID = 2;
    private static final int EXIT_BTN_ID = 3;

    private Activity activity;
    private boolean attached = false;
    private View rootView;
    private View closeButton;
    private View nextButton;
    private View exitButton;

    private GdprDialogListener listener;
    /**
     * Overwritten by the constructor and passed on unchanged when Next reopens the policy dialog.
     */
    private int sourceType = 100;

    public GdprCancelDialog(@NonNull Activity activity, int sourceType) {
        super(activity);
        this.activity = activity;
        this.sourceType = sourceType;
        initViews();
    }

    private void initViews() {
        // Must come before setContentView, since Android refuses window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ixvotec_dialog_cngdpr_cancel_main_layout);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the layout draw its own shape.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params =window.getAttributes();
            window.setGravity(Gravity.CENTER);

            window.setAttributes(params);
        }

        rootView = findViewById(R.id.root);
        closeButton = findViewById(R.id.close_btn);
        closeButton.setId(CLOSE_BTN_ID);
        nextButton = findViewById(R.id.next_btn);
        nextButton.setId(NEXT_BTN_ID);
        exitButton = findViewById(R.id.exit_btn);
        exitButton.setId(EXIT_BTN_ID);

        // Needs rootView, so it must run after the findViewById calls above.
        adjustWidth();

        closeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }

    private void adjustWidth() {
        int screenWidth = DisplayUtil.getScreenWidth(activity.getApplicationContext());
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        // Leaves a margin of dp2px of 48 out of the full screen width.
        params.width = screenWidth - DisplayUtil.dp2px(activity.getApplicationContext(), 48.0F);
        rootView.setLayoutParams(params);
    }

    @Override
    public void dismiss() {
        // Dismissing before the dialog is shown, or after its window is detached, is a no-op.
        if (attached) {
            super.dismiss();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onBackPressed() {
        // The default handling cancels the dialog first, and only then is the listener told of a
        // negative answer.
        super.onBackPressed();
        if (listener != null) {
            listener.onNegativeClick();
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case CLOSE_BTN_ID:
                case EXIT_BTN_ID:
                    // The dialog closes before the listener runs, so the listener can open other
                    // UI without this dialog on top.
                    dismiss();
                    if (listener != null) {
                        listener.onNegativeClick();
                    }

                    GdprReporter reporter = new GdprReporter();
                    reporter.report(activity, 2, 4);

                    break;

                case NEXT_BTN_ID:
                    dismiss();
                    // Passes the same listener on, so the final answer from the reopened policy
                    // dialog reaches the original caller.
                    GdprManager.showGDPRPolicyAndAdStayInformedDialog(activity, listener, sourceType);
                    GdprReporter reporter2 = new GdprReporter();
                    reporter2.report(activity, 2, 3);
                    break;
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    public void setDialogListener(GdprDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // Neither shows nor reports when the activity is finishing, which avoids attaching a
        // window to a dying activity.
        if (activity == null || !activity.isFinishing()) {
            super.show();

            GdprReporter reporter = new GdprReporter();
            reporter.report(activity, 2, 10);
        }
    }
}
