package com.vallenia.photomontage.ads;

import android.os.SystemClock;

/**
 * Back twice to exit: the first press starts a timer, and a press before it runs out may exit.
 */
public class ExitGuard {

    private static long exitUntil = 0;

    public static boolean canExit() {
        return SystemClock.uptimeMillis() < exitUntil;
    }

    public static void startTimer(long millis) {
        exitUntil = SystemClock.uptimeMillis() + millis;
    }
}
