/*
 * Keeps the running Application in a static volatile field set in onCreate, so getInstance can
 * hand it out without a Context; before onCreate has run, getInstance logs an error and returns
 * null.
 */
package com.bratatix.tools.printersetting.activitys;

import android.app.Application;
import android.util.Log;

public class MyApplication
        extends Application {
    private static final String TAG = "MyApplication";

    private static volatile MyApplication app = null;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public static MyApplication getInstance() {
        if (app == null) {
            Log.e(TAG, "app:" + app);
        }
        return app;
    }
}
