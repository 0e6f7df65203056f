package com.zentabex.bachatafm;

import android.app.Application;
import android.content.Context;

/**
 * The app's application; keeps its context for the static helpers in extras.
 */
public class MainApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Returns null if called before this application's onCreate has run.
     */
    public static Context getAppContext() {
        return context;
    }
}
