package com.ixvotec.util;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Pulses a view's alpha down to minAlpha and back, over and over. The index-th animator of a
 * group starts index * startDelay ms later, so the views pulse one after another.
 */
public class TipAnimator {
    private final View view;
    private final int duration;
    private final int index;
    private final int startDelay;
    private final float minAlpha;
    private ObjectAnimator animator;

    public TipAnimator(View view, int duration, int index, int startDelay, float minAlpha) {
        this.view = view;
        this.duration = duration;
        this.index = index;
        this.startDelay = startDelay;
        this.minAlpha = minAlpha;
    }

    public void initIfNecessary() {
        if (animator != null) {
            return;
        }
        animator = ObjectAnimator.ofFloat(view, "alpha", 1f, minAlpha, 1f);
        animator.setDuration(duration);
        animator.setStartDelay((long) index * startDelay);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.start();
    }
}
