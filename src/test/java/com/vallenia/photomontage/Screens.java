/*
 * Helpers the screen tests share to start activities from intents, click views and reach list
 * rows. click runs the main looper before it reads the started intent, and row lays out a list
 * that has no window so that its holders exist.
 */
package com.vallenia.photomontage;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Opens screens, clicks their views and reads their lists as a user would, for the screen tests. */
public final class Screens {

    private Screens() {
    }

    /** Starts the activity that an intent names, as the system starts it. */
    public static <T extends Activity> T open(Intent intent) {
        try {
            // The class is read from the intent's component, so an implicit intent with no
            // component throws NullPointerException here.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks a view, runs what the click posted, and returns the intent of the screen it started, if any. */
    public static Intent click(Activity from, int id) {
        from.findViewById(id).performClick();
        // Runs what the click posted to the main looper, so a start posted from a handler is
        // recorded before the next line reads it.
        shadowOf(Looper.getMainLooper()).idle();
        // This takes the recorded start off the list, and gives null when the click started
        // nothing.
        return shadowOf(from).getNextStartedActivity();
    }

    /** The list's row at position, once the list is scrolled to it and laid out on a phone-sized area (shown or not). */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Exact 1080 by 1920 specs give the list a size without a window, so layout creates a
        // holder for the position just scrolled to.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }
}
