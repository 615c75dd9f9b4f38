/*
 * Tests the ad handling that every LocalBaseActivity screen inherits, with CustomKeyboardActivity
 * as the host. Preferences written through AppUtils before the screen is built choose which ad
 * kind and id it uses. The main looper is then moved on so that loads and callbacks can finish.
 * Preferences written in a test are still there for its later steps, so each step sets every key
 * it depends on before the screen acts on them.
 */
package com.vallenia.photomontage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.app.diwaligreetingcardmaker.R;
import com.vallenia.photomontage.ads.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocalBaseActivityTest {
    /**
     * The application context whose preferences AppUtils reads and writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A screen on LocalBaseActivity that loads its native banner and checks its interstitial as it opens. */
    private CustomKeyboardActivity startScreen() {
        // Marked as loaded before the activity is built, so the ad checks made while it opens see
        // the flag.
        AppUtils.setDataLoaded(true, context);
        return Robolectric.buildActivity(CustomKeyboardActivity.class).setup().get();
    }

    private static void idle() {
        // Moves the main looper's clock on by two seconds and runs everything posted in that span,
        // so delayed ad loads and closes complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void nativeBannerLoadsIntoTheAdLayout() {
        AppUtils.setInt(context, "native_banner_add_data", 3);
        AppUtils.setString(context, "facebook_native_banner_id", "fb-native-banner");
        CustomKeyboardActivity screen = startScreen();
        idle();

        LinearLayout adLayout = screen.findViewById(R.id.adLayout);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        assertEquals("Ad", adLayout.getChildAt(0).getContentDescription());
    }

    @Test
    public void processDirectAdRunsItsContinuationOnce() {
        AppUtils.setInt(context, "interstitial_add_data", 4);
        AppUtils.setString(context, "google_interstitial_id", "g-inter");
        AppUtils.setInt(context, "direct_position", 0);
        CustomKeyboardActivity screen = startScreen();
        // A one-element array lets the lambdas count runs while the local variable stays
        // effectively final.
        int[] runs = {0};

        // Nothing loaded yet: the continuation runs at once.
        screen.processDirectAd(() -> runs[0]++);
        assertEquals(1, runs[0]);

        // A loaded interstitial is shown first, and the continuation runs when it is closed.
        screen.checkProcessAdWithDelay();
        idle();
        // The loaded interstitial takes this call, so the count stays at 1 until the next idle
        // closes the ad and runs the continuation.
        screen.processDirectAd(() -> runs[0]++);
        assertEquals(1, runs[0]);
        idle();
        assertEquals(2, runs[0]);

        // A Facebook interstitial that shows itself later does not run that continuation again.
        AppUtils.setInt(context, "interstitial_add_data", 3);
        AppUtils.setString(context, "facebook_interstitial_id", "fb-inter");
        // Read before the reload, so the assertion checks for exactly one more show whatever
        // earlier steps left in the counter.
        int shown = AppUtils.getInt(context, "interstitial_ad_loading_generate_count", 1);
        screen.checkProcessAdWithDelay();
        idle();
        assertEquals(shown + 1, AppUtils.getInt(context, "interstitial_ad_loading_generate_count", 1));
        // Still 2: the later Facebook show did not reuse the continuation passed earlier.
        assertEquals(2, runs[0]);
    }
}
