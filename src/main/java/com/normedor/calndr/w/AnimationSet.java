/*
 * Groups ViewAnimator instances so they start together and report to one AnimationListener as a
 * single animation. The setters and add store the delay, interpolator, listener and animators only
 * while the set is not running. start copies the delay and interpolator onto each animator,
 * attaches the shared child listener and starts it. That listener forwards the first child start
 * and counts child ends. When the count reaches the number of animators, it forwards one end and
 * clears the running flag, so start works again.
 */
package com.normedor.calndr.w;

import android.view.View;
import android.view.animation.Interpolator;

import com.normedor.calndr.n.AnimationListener;
import com.normedor.calndr.n.AnimationListenerAdapter;
import com.normedor.calndr.n.ViewAnimator;

import java.util.ArrayList;

public class AnimationSet {

    /**
     * One instance serves every child, so its counters span a whole run. Example: with three
     * animators, the third onAnimationEnd makes finishedCount 3, which equals animators.size(), so
     * the set's end fires once and the state is zeroed.
     */
    private final AnimationListenerAdapter childListener = new AnimationListenerAdapter() {
        private boolean started = false;
        private int finishedCount = 0;

        void resetState() {
            finishedCount = 0;
            started = false;
            AnimationSet.this.reset();
        }

        @Override
        public void onAnimationEnd(View view) {
            finishedCount++;
            if (finishedCount == animators.size()) {
                if (AnimationSet.this.listener != null) {
                    AnimationSet.this.listener.onAnimationEnd(null);
                }
                resetState();
            }
        }

        @Override
        public void onAnimationStart(View view) {
            // Later child starts in the same run stop here until resetState clears the flag.
            if (started)
                return;
            started = true;
            if (AnimationSet.this.listener != null) {
                AnimationSet.this.listener.onAnimationStart(null);
            }
        }
    };
    /**
     * -1 marks that no set-wide delay was given; start applies only values of zero or more.
     */
    private long startDelay = -1;
    private boolean running;
    private Interpolator interpolator;
    AnimationListener listener;
    final ArrayList<ViewAnimator> animators = new ArrayList<>();

    public AnimationSet setStartDelay(long startDelay) {
        if (!running)
            this.startDelay = startDelay;
        return this;
    }

    public AnimationSet setInterpolator(Interpolator interpolator) {
        if (!running)
            this.interpolator = interpolator;
        return this;
    }

    public AnimationSet add(ViewAnimator animator) {
        if (!running) {
            animators.add(animator);
        }
        return this;
    }

    // The second animator starts once the first one's duration has elapsed.
    public AnimationSet playAfter(ViewAnimator first, ViewAnimator second) {
        animators.add(first);
        second.setStartDelay(first.getDuration());
        animators.add(second);
        return this;
    }

    public AnimationSet setListener(AnimationListener listener) {
        if (!running)
            this.listener = listener;
        return this;
    }

    public void cancel() {
        if (!running) {
            return;
        }
        for (ViewAnimator animator : animators) {
            animator.cancel();
        }
        running = false;
    }

    void reset() {
        running = false;
    }

    public void start() {
        if (running) {
            return;
        }

        for (ViewAnimator animator : animators) {
            if (startDelay >= 0)
                animator.setStartDelay(startDelay);
            if (interpolator != null)
                animator.setInterpolator(interpolator);
            // Children always report back, so the set's end clears its running state.
            animator.setListener(childListener);
            animator.start();
        }

        running = true;
    }
}
