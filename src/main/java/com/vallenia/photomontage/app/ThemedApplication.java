package com.vallenia.photomontage.app;

import android.app.Application;

/**
 * The base of the app's Application class.
 */
public class ThemedApplication extends Application {
}
