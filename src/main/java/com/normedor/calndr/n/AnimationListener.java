package com.normedor.calndr.n;

import android.view.View;

/**
 * Told when a ViewAnimator starts and ends, with its view.
 */
public interface AnimationListener {
    void onAnimationStart(View view);

    void onAnimationEnd(View view);
}
