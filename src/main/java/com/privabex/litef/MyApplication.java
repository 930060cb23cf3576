package com.privabex.litef;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application; keeps its context for code that has no activity at hand.
 */
public class MyApplication extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
