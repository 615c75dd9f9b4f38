package com.vallenia.photomontage.app;

import android.content.Context;

/**
 * Runs when the application's base context is attached, before onCreate. The app's classes all
 * load from one class path, so there is nothing more to install.
 */
public class ContextInstaller {

    public static void install(Context context) {
    }
}
