package com.vallenia.photomontage;

import android.app.Activity;

/**
 * Applies the app theme to a screen before its content view is set.
 */
public class ThemeHelper {

    public static void apply(Activity activity) {
        ActivityInitializer.init(activity);
    }

    public static void applyTheme(Activity activity) {
        apply(activity);
    }
}
