/*
 * Keeps the running Application in a static field, set in onCreate together with a preference
 * manager built from it; get returns null until onCreate has run.
 */
package com.aldevio.android.utils;

import android.app.Application;

/**
 * The app's Application, reachable from anywhere through get().
 */
public class MainApplication extends Application {

    private static MainApplication instance;

    private MyPreferenceManager prefManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefManager = new MyPreferenceManager(this);
    }

    public static MainApplication get() {
        return instance;
    }

    public MyPreferenceManager getPrefManager() {
        return prefManager;
    }
}
