package com.normedor.calndr.helper;

import android.app.Application;

/**
 * The application class; instance gives code without a Context the running application.
 */
public class MyApplication extends Application {
    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public Application getApplication() {
        return this;
    }
}
