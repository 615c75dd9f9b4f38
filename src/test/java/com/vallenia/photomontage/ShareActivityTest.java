/*
 * Saves a real JPEG card before each test and opens the share screen on its path, then checks the
 * three ways out: the default share, back and apply. The media-scanner shadow answers scans with
 * the card's file Uri, which is the stream the default share is expected to send.
 */
package com.vallenia.photomontage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.app.diwaligreetingcardmaker.R;
import com.vallenia.photomontage.ads.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share screen as the editor and the album start it (request 666, image_path of a saved card). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanningMediaScanner.class)
public class ShareActivityTest {

    private String card;
    private ShareActivity activity;

    @Before
    public void openSavedCard() throws Exception {
        // A 40 by 30 bitmap saved at quality 100 gives a real file, and its returned path is what
        // the screen and the assertions both use.
        card = AppUtils.saveBitmap(RuntimeEnvironment.getApplication(),
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), "card", 100, "jpg");
        activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("image_path", card)).setup().get();
    }

    @Test
    public void defaultShareSendsTheImage() throws Exception {
        activity.findViewById(R.id.img_share_default).performClick();
        // The test loops until a start is recorded; peek leaves it in place for the next line to
        // take.
        Looping.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(card)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backHandsThePathBack() {
        activity.onBackPressed();
        // Back reports RESULT_CANCELED but still returns the card's path under image_path.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(card, shadowOf(activity).getResultIntent().getStringExtra("image_path"));
    }

    @Test
    public void applyReturnsOk() throws Exception {
        activity.findViewById(R.id.img_applay).performClick();
        // The result code is only read once the screen is finishing.
        Looping.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
