package com.normedor.calndr.helper;

import android.app.Activity;

/**
 * Stand-in for the ad service's controller, which is not rebuilt here: every call does nothing.
 */
public class AdController {

    public AdController(Activity activity) {
    }

    public void load() {
    }

    public void refresh() {
    }

    public void reload() {
    }

    public void show() {
    }
}
