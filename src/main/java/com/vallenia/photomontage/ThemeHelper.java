/*
 * Applies R.style.AppTheme to whatever Context it is given: one static call, with no state.
 */
package com.vallenia.photomontage;

import android.content.Context;

import com.app.diwaligreetingcardmaker.R;

/**
 * Sets the app theme on a screen, before its content view, or on the application itself.
 */
public class ThemeHelper {

    public static void apply(Context context) {
        context.setTheme(R.style.AppTheme);
    }
}
