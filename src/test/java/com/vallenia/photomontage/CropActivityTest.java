/*
 * Drives the crop screen with a 200x100 PNG, red on the left and blue on the right, and uses
 * native graphics so saved pixels can be read back. Each test opens the screen with image_path and
 * waits until the crop view holds a bitmap. It then uses the toolbar, and done() presses the done
 * button and decodes the PNG whose path comes back in the result. ScanningMediaScanner is the
 * default scanner shadow, and the failure test swaps in one that reports no Uri.
 */
package com.vallenia.photomontage;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.app.diwaligreetingcardmaker.R;
import com.isseiaoki.simplecropview.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The crop screen as the editor and the directory screen start it (request 393, image_path). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScanningMediaScanner.class)
public class CropActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CropActivity activity;
    private File photo;

    /** A device's scanner that cannot index a file answers it with no Uri. */
    @Implements(MediaScannerConnection.class)
    public static class UnindexingMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // The listener is called inside scanFile with the first path and a null Uri, so the
            // screen sees the failed scan at once.
            callback.onScanCompleted(paths[0], null);
        }
    }

    /** Writes a picked 200x100 photo, red on its left half and blue on its right. */
    @Before
    public void writePhoto() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The image is filled blue and then its left 100 columns are painted red, so x < 100 is
        // red and x >= 100 is blue.
        image.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(image).drawRect(0, 0, 100, 100, red);
        photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "photo.png");
        // The public DCIM folder may not exist yet in the test file system.
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private CropActivity open(String path) {
        // setup() runs create, start and resume, so the image load has already begun when this
        // returns.
        return Robolectric.buildActivity(CropActivity.class, new Intent(app, CropActivity.class).putExtra("image_path", path)).setup().get();
    }

    /** Opens the photo as the editor does and waits until it shows. */
    private void openPhoto() {
        activity = open(photo.getAbsolutePath());
        CropImageView cropView = activity.findViewById(R.id.cropImageView);
        // A non-null cropped bitmap shows that the image has reached the view.
        Looping.until(() -> cropView.getCroppedBitmap() != null);
        assertFalse("loading dialog hidden", ShadowDialog.getLatestDialog().isShowing());
    }

    private Bitmap done() throws Exception {
        activity.findViewById(R.id.img_crop_done).performClick();
        // The screen finishes once the crop is saved, so by then the result is set.
        Looping.until(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra("image_path");
        assertTrue(path.endsWith(".png"));
        // Decoding the file shows that the saved PNG is a readable image, not just a path.
        Bitmap cropped = BitmapFactory.decodeStream(new FileInputStream(path));
        assertNotNull(cropped);
        return cropped;
    }

    @Test
    public void doneReturnsTheFramedPixels() throws Exception {
        openPhoto();
        Bitmap cropped = done();
        // With the frame untouched, the whole 200x100 image comes back: red at x=10 and blue at
        // x=190.
        assertEquals(200, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(10, 50));
        assertEquals(Color.BLUE, cropped.getPixel(190, 50));
    }

    @Test
    public void squareModeGivesASquare() throws Exception {
        openPhoto();
        // Square mode on a 200x100 image must give a square of the shorter side, 100x100.
        activity.findViewById(R.id.img_crop_square).performClick();
        Bitmap cropped = done();
        assertEquals(100, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
    }

    @Test
    public void clockwiseTurnsTheLeftEdgeToTheTop() throws Exception {
        openPhoto();
        // A clockwise quarter turn makes the image 100x200 with the red left edge on top, so y=10
        // is red and y=190 is blue.
        activity.findViewById(R.id.img_rotate_clockwise).performClick();
        Bitmap cropped = done();
        assertEquals(100, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(50, 10));
        assertEquals(Color.BLUE, cropped.getPixel(50, 190));
    }

    @Test
    public void backCancels() {
        openPhoto();
        // Back must finish with RESULT_CANCELED and no image.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    @Config(shadows = UnindexingMediaScanner.class)
    public void aPhotoThatCannotBeLoadedEndsTheLoadingWithAMessage() {
        // First a path with no file behind it, then the real photo that the shadow scanner cannot
        // index; both must end the same way.
        String[] paths = {new File(photo.getParentFile(), "missing.png").getAbsolutePath(), photo.getAbsolutePath()};
        for (int i = 0; i < paths.length; i++) {
            open(paths[i]);
            // The loading dialog must not be left showing after a failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // The toast count grows by one on each open, so each failure shows exactly one
            // message.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals(app.getString(R.string.msg_fail_to_load_image), ShadowToast.getTextOfLatestToast());
        }
    }
}
