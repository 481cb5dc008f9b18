// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): no crash service is reachable, so
// a crash is reported to the log before the previous handler takes it.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    @Override
    protected void iniciar(Context context) {
        final Thread.UncaughtExceptionHandler anterior = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Log.e(TAG, "Fatal en " + thread.getName(), e);
                if (anterior != null) {
                    anterior.uncaughtException(thread, e);
                }
            }
        });
    }
}
