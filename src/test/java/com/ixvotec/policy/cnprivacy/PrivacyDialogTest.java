/*
 * Drives the privacy consent dialogs in a Robolectric activity. It checks their views, the links
 * they open, what their listeners receive, what PreferenceHelper stores, and the report lines
 * logged under the cn_gdpr tag. The policy dialog from PrivacyDialog.showGDPRDialog must survive
 * Back and agree through view 100001. The cancel dialog answers no through two buttons; its third
 * opens a new policy dialog whose agreement reaches the cancel dialog's listener.
 */
package com.ixvotec.policy.cnprivacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvotec.commondialog.privacy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogTest {
    private Activity activity;
    /**
     * Answers in order: true for positive and false for negative; the showGDPRDialog callback adds
     * its flag here too.
     */
    private final List<Boolean> answers = new ArrayList<Boolean>();
    private final GdprDialogListener listener = new GdprDialogListener() {
        @Override
        public void onPositiveClick() {
            answers.add(true);
        }

        @Override
        public void onNegativeClick() {
            answers.add(false);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String lastReport() {
        // Reports are read back from the log, and the last line under the cn_gdpr tag is taken as
        // the latest one.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("cn_gdpr");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void policyDialogShowsItsPageAndNextAgrees() {
        PrivacyDialog.showGDPRDialog(activity, new PrivacyDialog.OnGDPRAgreedListener() {
            @Override
            public void onGDPRAgreed(boolean gdpr) {
                answers.add(gdpr);
            }
        });
        // Idling the main looper runs any queued work before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GdprPolicyDialog && dialog.isShowing());
        // Showing the policy dialog alone logs a report with action=10.
        assertTrue(lastReport().contains("action=10"));

        ViewPager pager = dialog.findViewById(R.id.main_pager);
        // Pages and dots both number PAGE_NUM, so there is one dot per page.
        assertEquals(GdprPolicyDialog.PAGE_NUM, pager.getAdapter().getCount());
        assertTrue(((ImageView) pager.findViewById(R.id.pager_image)).getDrawable() != null);
        LinearLayout dots = dialog.findViewById(R.id.dot_layout);
        assertEquals(GdprPolicyDialog.PAGE_NUM, dots.getChildCount());

        TextView content = pager.findViewById(R.id.pager_content);
        Spanned text = (Spanned) content.getText();
        // The page text carries UrlClickSpan links. Clicking the first must start an ACTION_VIEW
        // intent whose URL begins with http.
        UrlClickSpan[] links = text.getSpans(0, text.length(), UrlClickSpan.class);
        assertTrue(links.length > 0);
        links[0].onClick(content);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().startsWith("http"));

        // Back must not dismiss the policy dialog.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // Clicking view 100001 dismisses the dialog and passes true to the callback. It also
        // stores a positive agreed time and the state "agreed", and logs dialog=1, action=1 and
        // source=1.
        dialog.findViewById(100001).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(true), answers);
        assertTrue(PreferenceHelper.getLong(GdprManager.KEY_GDPR_AGREED_TIME, 0) > 0);
        assertEquals("agreed", PreferenceHelper.getString(GdprManager.KEY_GDPR_STATE, null));
        String report = lastReport();
        assertTrue(report.contains("dialog=1") && report.contains("action=1") && report.contains("source=1"));
    }

    private GdprCancelDialog showCancelDialog() {
        // 7 is the source this cancel dialog reports as source=7 when it reopens the policy
        // dialog.
        GdprCancelDialog dialog = new GdprCancelDialog(activity, 7);
        dialog.setDialogListener(listener);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void cancelDialogAnswersNoOrReopensThePolicy() {
        // The layout's buttons get the ids 1 close, 2 next, 3 exit.
        for (int button : new int[]{1, 3}) {
            GdprCancelDialog dialog = showCancelDialog();
            // Close and exit each dismiss their own dialog, report action=4 and give the listener
            // false, so two refusals are recorded.
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
            assertTrue(lastReport().contains("action=4"));
        }
        assertEquals(List.of(false, false), answers);

        GdprCancelDialog dialog = showCancelDialog();
        // Next shows a new GdprPolicyDialog, a different object from the cancel dialog, and
        // reports action=3 with source=7.
        dialog.findViewById(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy instanceof GdprPolicyDialog && policy.isShowing());
        assertNotSame(dialog, policy);
        assertTrue(lastReport().contains("action=3") && lastReport().contains("source=7"));

        // Agreeing in the reopened policy dialog reaches the same listener, adding true after the
        // two refusals.
        policy.findViewById(100001).performClick();
        assertEquals(List.of(false, false, true), answers);
    }
}
