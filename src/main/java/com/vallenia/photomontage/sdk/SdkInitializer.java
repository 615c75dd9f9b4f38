/*
 * Offers the start-up code a single SDK hook whose initialize body is empty, so calling it changes
 * nothing.
 */
package com.vallenia.photomontage.sdk;

import android.content.Context;

/**
 * The SDK setup that MyApplication runs first at start. The ad SDKs are set up by the screens
 * that show ads (MobileAds.initialize with the app id) and Firebase on first use, so nothing
 * has to run here.
 */
public class SdkInitializer {

    public static void initialize(Context context) {
    }
}
