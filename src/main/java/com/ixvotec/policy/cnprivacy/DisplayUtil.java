/*
 * Reads the screen width in pixels and converts dp to rounded pixels with the context's display
 * density.
 */
package com.ixvotec.policy.cnprivacy;

import android.content.Context;

public class DisplayUtil {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
