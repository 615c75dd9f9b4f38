package com.vallenia.photomontage.ads;

import android.util.Log;

/**
 * The app's log over android.util.Log. The files call it by several names: the debug, info and
 * exception names each lead to one body.
 */
public class Logger {

    private static final String TAG = "PhotoMontage";

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void error(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void logError(Exception e) {
        error(e);
    }

    public static void logException(Exception e) {
        error(e);
    }

    public static void printException(Exception e) {
        error(e);
    }
}
