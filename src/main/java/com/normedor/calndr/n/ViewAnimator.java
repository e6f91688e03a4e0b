/*
 * Wraps one Animator bound to one View. The constructor sets the target and attaches a listener
 * that forwards start and end to whichever AnimationListener is set at that moment. The other
 * methods pass straight through to the Animator.
 */
package com.normedor.calndr.n;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Drives one Animator on one View and tells its listener of the start and the end, with the view.
 * A cancelled animator ends too.
 */
public class ViewAnimator {
    private final View view;
    private final Animator animator;
    /**
     * Read at each callback, so it may be set or changed after construction; null means the
     * callbacks are dropped.
     */
    private AnimationListener listener;

    public ViewAnimator(View view, Animator animator) {
        this.view = view;
        this.animator = animator;
        animator.setTarget(view);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart(ViewAnimator.this.view);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd(ViewAnimator.this.view);
                }
            }
        });
    }

    public void setStartDelay(long startDelay) {
        animator.setStartDelay(startDelay);
    }

    public long getDuration() {
        // This is the animator's own duration, not counting the start delay.
        return animator.getDuration();
    }

    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void setListener(AnimationListener listener) {
        this.listener = listener;
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }
}
