package com.normedor.calndr.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * Wraps ContextCompat.checkSelfPermission in a static helper; the private constructor keeps the
 * class from being instantiated.
 */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this app.
     */
    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
