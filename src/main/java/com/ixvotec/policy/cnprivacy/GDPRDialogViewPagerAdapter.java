/*
 * Shows the pages of the policy dialog in a ViewPager and forwards any scroll inside a page to one
 * listener. instantiateItem inflates a page, fills page 0 with an image and HTML policy text, and
 * adds it to the container. It returns that same View as the page key, so isViewFromObject
 * compares by identity and destroyItem removes it. setHtmlText turns the text's URLSpans into
 * UrlClickSpans, so taps on links reach UrlClickSpan instead of the default link handling. The
 * page count comes from GdprPolicyDialog.PAGE_NUM, which keeps the pager in step with the dialog's
 * dots.
 */
package com.ixvotec.policy.cnprivacy;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.NestedScrollView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvotec.commondialog.privacy.R;

public class GDPRDialogViewPagerAdapter extends PagerAdapter {
    /**
     * Used both to load the policy string and as the context handed to each UrlClickSpan.
     */
    private Context context;
    private LayoutInflater inflater;

    /**
     * Stays null until setListener is called, and scroll events are dropped while it is null.
     */
    private PageScrollListener listener = null;

    public GDPRDialogViewPagerAdapter (Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Does nothing when the view is null or the text is empty; otherwise each link keeps its exact
     * character range but gets a UrlClickSpan built from the same URL.
     */
    private void setHtmlText(TextView textview, String text, Context context) {
        if (textview != null && !TextUtils.isEmpty(text)) {
            textview.setText(HtmlUtil.fromHtml(text));
            textview.setMovementMethod(LinkMovementMethod.getInstance());

            CharSequence currentText = textview.getText();
            final int currentTextLen = currentText.length();
            // The cast works because setting a movement method makes the TextView keep its text as
            // a Spannable.
            Spannable sp = (Spannable) textview.getText();
            URLSpan[] urlSpans = sp.getSpans(0, currentTextLen, URLSpan.class);
            SpannableStringBuilder sb = new SpannableStringBuilder(currentText);

            // Replace the default URL spans with custom click spans
            for (URLSpan span : urlSpans) {
                // The span is removed from the builder, which is a copy, while its start and end
                // are read from the original sp, so the offsets stay valid.
                sb.removeSpan(span);
                UrlClickSpan myUrlSpan = new UrlClickSpan(context, span.getURL());
                sb.setSpan(myUrlSpan, sp.getSpanStart(span), sp.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            textview.setText(sb);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        // Reads the dialog's shared static, so changing PAGE_NUM also changes how many pages the
        // pager asks for.
        return GdprPolicyDialog.PAGE_NUM;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with no parent, so the view gets its layout params when it is added to the
        // container below.
        View view = inflater.inflate(R.layout.ixvotec_pager_cngdpr_dialog_layout, null);
        ImageView imageView = view.findViewById(R.id.pager_image);
        TextView title = view.findViewById(R.id.pager_title);
        TextView content = view.findViewById(R.id.pager_content);

        // Only position 0 gets an image and content; any other position keeps the layout's
        // defaults.
        switch (position) {
            case 0:
                imageView.setImageResource(R.drawable.ixvotec__gdpr_pic_game);
                setHtmlText(content, context.getString(R.string.cngdpr_policy_content), context);
                break;
        }
        NestedScrollView scrollView = view.findViewById(R.id.pager_scrollview);
        // Any scroll change at all, not just reaching the end, fires the listener, and the
        // positions are not passed on.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (listener != null) {
                    listener.onScrollChange();
                }
            }
        });
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The pager expects instantiateItem to add the view itself before returning it as the key.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setListener(PageScrollListener listener) {
        this.listener = listener;
    }

    public interface PageScrollListener {
        public void onScrollChange();
    }
}
