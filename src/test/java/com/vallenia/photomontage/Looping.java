/*
 * Polls a condition against the Robolectric main looper, advancing its clock by a step each round
 * and sleeping briefly so that real background threads can post their results. It fails once 30
 * seconds of wall-clock time have passed.
 */
package com.vallenia.photomontage;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper until background work (tasks, HTTP, decoding) has shown its result (30 s at most). */
public final class Looping {

    private Looping() {
    }

    public static void until(BooleanSupplier condition) {
        // With a zero step, idleFor runs only the tasks already due and never moves the clock.
        until(Duration.ZERO, condition);
    }

    /** The same, moving the looper's clock on by step each round, for work posted with a delay. */
    public static void until(Duration step, BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(step);
            try {
                // The 10 ms sleep gives worker threads time to finish; without it the loop would
                // only spin on the CPU.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
