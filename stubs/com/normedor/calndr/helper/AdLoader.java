package com.normedor.calndr.helper;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here: it loads no banner and leaves the
 * container empty.
 */
public final class AdLoader {
    private AdLoader() {
    }

    public static void load(Activity activity, RelativeLayout container) {
    }
}
