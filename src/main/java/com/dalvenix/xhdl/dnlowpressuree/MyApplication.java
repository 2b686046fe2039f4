/*
 * Stores the application context in a static field when the process starts, so static helpers can
 * reach it; getAppContext returns null until onCreate has run.
 */
package com.dalvenix.xhdl.dnlowpressuree;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has no Context of its own.
 */
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
