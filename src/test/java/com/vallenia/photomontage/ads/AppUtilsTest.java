/*
 * Exercises AppUtils' preference accessors, date and time differences, and saved-image helpers
 * against the Robolectric application. The preference test writes through one family of methods
 * and reads through another to show they share one store; the image test saves, finds, lists and
 * deletes one bitmap under the name derived from an ImageData.
 */
package com.vallenia.photomontage.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.android.objects.ImageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void preferenceWrittenUnderOneNameIsReadUnderAnother() {
        AppUtils.putInt(context, "interstitial_add_data", 3);
        AppUtils.setString(context, "meta_data", "{\"a\":1}");
        AppUtils.putBoolean(context, "fb_mobile_level_achieved", Boolean.TRUE);
        AppUtils.setLong(context, "last_update_data_interval", 60000L);

        // Each default differs from the value written, so a read from a different store would
        // fail.
        assertEquals(3, AppUtils.getInt(context, "interstitial_add_data", 1));
        assertEquals("{\"a\":1}", AppUtils.getPreference(context, "meta_data", ""));
        assertEquals("{\"a\":1}", AppUtils.getStringPreference(context, "meta_data", ""));
        assertTrue(AppUtils.getBooleanPreference(context, "fb_mobile_level_achieved", false));
        assertEquals(60000L, AppUtils.getLong(context, "last_update_data_interval", 3600000L));

        // Marking the data loaded is enough here for ads to count as enabled.
        AppUtils.setDataLoaded(true, context);
        assertTrue(AppUtils.isAdEnabled(context));
    }

    @Test
    public void dayAndTimeDifferences() {
        // The default zone is JVM-wide, so it is restored in finally for the tests that run after.
        TimeZone zone = TimeZone.getDefault();
        try {
            // A summer-time change inside the span still counts whole days.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            assertEquals("2019-03-30", AppUtils.convertDateFormat("30-03-2019", "dd-MM-yyyy", "yyyy-MM-dd"));
            // Each date is first turned into yyyy-MM-dd; three days apart gives 3.
            assertEquals(3, AppUtils.getDaysDifference(
                    AppUtils.convertDateFormat("30-03-2019", "dd-MM-yyyy", "yyyy-MM-dd"),
                    AppUtils.convertDateFormat("02-04-2019", "dd-MM-yyyy", "yyyy-MM-dd")));
            assertEquals(0, AppUtils.getDaysDifference("2019-04-02", "2019-04-02"));
        } finally {
            TimeZone.setDefault(zone);
        }
        // Millisecond strings: 3601000 - 1000 = 3600000, one hour.
        assertEquals(3600000L, AppUtils.getTimeDifference("1000", "3601000"));
        // From 0 to now is far over an hour.
        assertTrue(AppUtils.getTimeDifference("0", "" + System.currentTimeMillis()) > 3600000L);
    }

    @Test
    public void savedImageIsFoundListedAndDeleted() throws Exception {
        ImageData photo = new ImageData();
        photo.id = "7";
        photo.name = "lamp";
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Nothing is saved under this photo's name before the test writes it.
        assertFalse(AppUtils.isImageSaved(context, photo));

        // The name IdeasActivity saves a downloaded photo under.
        String path = AppUtils.saveBitmap(context, bitmap, "Diwali Greeting Card Maker_" + photo.id + "_" + photo.name, 100, "jpg");

        // getSavedImagePath rebuilds the same path from the ImageData alone.
        assertEquals(path, AppUtils.getSavedImagePath(photo));
        assertTrue(AppUtils.isImageSaved(context, photo));
        assertTrue(AppUtils.getSavedImages().contains(path));

        // Deleting through AppUtils removes the file from both the saved check and the listing.
        AppUtils.deleteImage(context, new File(path));
        assertFalse(AppUtils.isImageSaved(context, photo));
        assertFalse(AppUtils.getSavedImages().contains(path));
    }
}
