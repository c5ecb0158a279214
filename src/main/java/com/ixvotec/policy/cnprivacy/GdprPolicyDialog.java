/*
 * A modal policy dialog that shows GDPRDialogViewPagerAdapter pages with a row of dots and one
 * Next button, and ignores the back button. After the first layout a Handler posts autoScrollTask,
 * which moves the pager to the next page modulo PAGE_NUM and posts itself again after
 * PAGE_INTERVAL_MS. The page-change listener keeps the dots
 * and currentPage in step with what the user sees. Pressing Next dismisses the dialog, tells the
 * listener of a positive answer, records consent through GdprManager.setGDPRAgreed and reports it.
 * Dismissing always clears pending Handler tasks, so autoScrollTask never runs after the dialog
 * closes.
 */
package com.ixvotec.policy.cnprivacy;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ixvotec.commondialog.privacy.R;

/**
 * China GDPR policy dialog
 */

public class GdprPolicyDialog extends Dialog implements View.OnClickListener{
    /**
     * A fixed id replaces the layout's id so onClick can match it as a constant.
     */
    private static final int NEXT_BUTTON_ID = 100001;
    private static final long INITIAL_DELAY_MS = 3 * 1000;
    private static final long PAGE_INTERVAL_MS = 5 * 1000;

    private Activity activity;
    private boolean attached = false;
    private View rootView;
    private View nextButton;
    private LinearLayout dotLayout;
    private ViewPager pager;
    private GDPRDialogViewPagerAdapter adapter;

    private GdprDialogListener listener;
    private int sourceType = 100;

    /**
     * Set by the pager and scroll callbacks below; this class never reads them.
     */
    private boolean lastPageSelected = false;
    private boolean scrolledToBottom = false;

    private int currentPage = 0;
    /**
     * Shared with the adapter's getCount and with initDots, so the pages and the dots change
     * together.
     */
    public static int PAGE_NUM = 1;
    /**
     * Created with no Looper argument, so it posts to the thread that builds the dialog.
     */
    private Handler handler = new Handler();
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // Wraps around to page 0; with PAGE_NUM of 1, (0 + 1) % 1 is 0, so the pager stays
            // where it is.
            currentPage = (currentPage + 1) % PAGE_NUM;
            pager.setCurrentItem(currentPage, true);
            handler.postDelayed(this, PAGE_INTERVAL_MS);
        }
    };

    public GdprPolicyDialog(@NonNull Activity activity, int sourceType) {
        super(activity);
        this.activity = activity;
        this.sourceType = sourceType;
        initViews();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ixvotec_dialog_cngdpr_policy_main_layout);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params =window.getAttributes();
            window.setGravity(Gravity.CENTER);

            window.setAttributes(params);
        }

        rootView = findViewById(R.id.root);
        nextButton = findViewById(R.id.next_btn);
        nextButton.setId(NEXT_BUTTON_ID);

        pager = findViewById(R.id.main_pager);
        adapter = new GDPRDialogViewPagerAdapter(activity);
        adapter.setListener(new GDPRDialogViewPagerAdapter.PageScrollListener() {
            @Override
            public void onScrollChange() {
                // The flag goes true on the first scroll change of any page and never resets.
                if (scrolledToBottom == false) {
                    scrolledToBottom = true;
                }
            }
        });
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Highlights only the selected dot; this depends on dotLayout having exactly one
                // child per page.
                for (int i = 0; i < dotLayout.getChildCount(); i++) {
                    if (i == position) {
                        dotLayout.getChildAt(i).setBackgroundResource(R.drawable.ixvotec_bg_gdpr_dialog_circle_selected);
                    } else {
                        dotLayout.getChildAt(i).setBackgroundResource(R.drawable.ixvotec_bg_gdpr_dialog_circle_normal);
                    }
                }

                if (position == 1) {
                    lastPageSelected = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // Keeps currentPage on the page the user swiped to, so the next automatic
                        // step starts from there.
                        currentPage = pager.getCurrentItem();
                        break;
                }
            }
        });

        // Assigned after the pager listener is registered; that is fine only because
        // onPageSelected fires later, on page changes.
        dotLayout = findViewById(R.id.dot_layout);
        initDots();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from Jelly Bean, so older versions use
                // the old method name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }else{
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Clearing first means a layout pass that runs again never leaves two queued
                // scroll tasks.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(autoScrollTask, INITIAL_DELAY_MS);

            }
        });

        adjustWidth();
        nextButton.setOnClickListener(this);
    }

    private void adjustWidth() {
        int screenWidth = DisplayUtil.getScreenWidth(activity.getApplicationContext());
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        // The dialog is as wide as the screen minus dp2px of 24, half the margin of the cancel
        // dialog.
        params.width = screenWidth - DisplayUtil.dp2px(activity.getApplicationContext(), 24.0F);
        rootView.setLayoutParams(params);
    }

    private void initDots() {
        int radius = DisplayUtil.dp2px(activity, 6.0F);
        int margin = DisplayUtil.dp2px(activity, 6.0F);
        // Clearing first keeps the dot count equal to PAGE_NUM even if initDots runs more than
        // once.
        dotLayout.removeAllViews();

        for (int i = 0; i < PAGE_NUM; i++) {
            View child = new View(activity);
            child.setBackgroundResource(R.drawable.ixvotec_bg_gdpr_dialog_circle_normal);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(radius, radius);
            layoutParams.leftMargin = margin / 2;
            layoutParams.rightMargin = margin /2;
            layoutParams.topMargin = margin / 2;
            layoutParams.bottomMargin = margin / 2;
            dotLayout.addView(child, layoutParams);
        }

        // Page 0 is shown first, so its dot starts highlighted; this needs PAGE_NUM to be at least
        // 1.
        dotLayout.getChildAt(0).setBackgroundResource(R.drawable.ixvotec_bg_gdpr_dialog_circle_selected);
    }

    @Override
    public void dismiss() {
        if (attached) {
            super.dismiss();
        }

        // Runs even when the dialog was never attached, so a queued autoScrollTask is always
        // dropped.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onBackPressed() {
        // The back button is ignored
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case NEXT_BUTTON_ID:
                    // The order is dismiss, then the listener, then saved consent, then the
                    // report, so the listener runs before GdprManager records agreement.
                    dismiss();
                    if (listener != null) {
                        listener.onPositiveClick();
                    }

                    GdprManager.setGDPRAgreed(activity);

                    GdprReporter reporter = new GdprReporter();
                    reporter.report(activity, 1, 1);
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
        // When the activity is finishing, the dialog is not shown, and no report is sent.
        if (activity == null || !activity.isFinishing()) {
            super.show();

            GdprReporter reporter = new GdprReporter();
            reporter.report(activity, 1, 10);
        }
    }
}
