/*
 * Lays rank icons out in a horizontal row. Each setRankResource call clears the row and adds count
 * copies of one image, so 3 with a star shows three stars, and 0 or less shows none.
 */
package com.ixvotec.tile2.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of rank icons: stars or crowns.
 */
public class ScoreRankView extends LinearLayout {

    public ScoreRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setRankResource(int resId, int count) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(resId);
            addView(icon);
        }
    }
}
