package com.vallenia.photomontage.app;

import android.content.Context;

/**
 * Runs when the application's base context is attached, before onCreate. The app's classes all
 * load from one class path, so there is nothing more to install; it keeps the application for the
 * classes that read resources without being handed a Context (config.ApiRequests).
 */
public class ContextInstaller {

    private static Context application;

    public static void install(Context context) {
        application = context;
    }

    public static Context getApplication() {
        return application;
    }
}
