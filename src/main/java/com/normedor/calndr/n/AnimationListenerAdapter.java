package com.normedor.calndr.n;

import android.view.View;

/**
 * An AnimationListener that does nothing, for overriding only the callbacks that are needed.
 */
public class AnimationListenerAdapter implements AnimationListener {
    @Override
    public void onAnimationStart(View view) {
    }

    @Override
    public void onAnimationEnd(View view) {
    }
}
