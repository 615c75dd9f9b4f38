/*
 * Drives MainActivity under Robolectric with native graphics, so bitmaps have real pixels. Each
 * test starts the editor with an optional intent extra, clicks its buttons and feeds results
 * through onActivityResult the way the other screens would. It then reads the card back through
 * pixel samples of the background and through the child views of the layer frame. Helpers wait
 * with Looping because images load on background threads. The activity field is set by start and
 * shared by every helper, so start must come first in each test.
 */
package com.vallenia.photomontage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.vallenia.photomontage.Screens.assertOpens;
import static com.vallenia.photomontage.Screens.click;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.diwaligreetingcardmaker.R;
import com.vallenia.photomontage.ads.AppUtils;
import com.vallenia.photomontage.ads.RequestCodes;
import com.flask.colorpicker.ColorPickerView;
import com.vallenia.photomontage.entities.ImageEntityView;
import com.vallenia.photomontage.entities.TextEntityView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The card editor, started as SplashActivity starts it, with each job run through its buttons and
 * the results the other screens send back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /** How far the looper's clock moves each round while a test waits. */
    private static final Duration STEP = Duration.ofMillis(100);

    /**
     * Solid opaque colours, used both to paint the test images and to compare sampled pixels
     * exactly.
     */
    private static final int RED = Color.RED, BLUE = Color.BLUE;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start; every helper below reads it, so none of them works before start has run.
     */
    private MainActivity activity;

    /** A 40x20 PNG, red on the left half and blue on the right. */
    private File redBlueImage(String name) throws Exception {
        // The 2:1 size means a scaled background keeps a width-to-height ratio near 2.0, with
        // column 1 red and the last columns blue, which is how the tests tell a flipped image from
        // the original.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                bitmap.setPixel(x, y, x < 20 ? RED : BLUE);
            }
        }
        return write(bitmap, name);
    }

    /** A white 10x10 sticker added as the directory screen returns it. */
    private ImageEntityView addWhiteSticker() throws Exception {
        Bitmap white = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        // 311 is the request code the sticker tool uses, as the tools test asserts, and the path
        // is sent as a file URI the way the directory screen sends it.
        result(311, "directory_image_path", "file://" + write(white, "sticker.png").getAbsolutePath());
        // The sticker is decoded off the main thread, so the helper waits until an ImageEntityView
        // is the newest layer.
        return waitForLayer(ImageEntityView.class);
    }

    private File write(Bitmap bitmap, String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private MainActivity start(String extra, String value) {
        // Granted before the activity is created, so its start-up permission check passes; the
        // photo test revokes them afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, MainActivity.class);
        if (extra != null) {
            intent.putExtra(extra, value);
        }
        // setup runs create, start, post-create, resume and visible, so the layout and listeners
        // are ready when it returns.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return activity;
    }


    private Bitmap background() {
        // Throws ClassCastException until a bitmap has been set, which is why waitForBackground
        // checks the drawable's type first.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_bg)).getDrawable()).getBitmap();
    }

    private void waitForBackground(int leftColor) {
        // Samples column 1 at mid height: the test image's left edge is red there and turns blue
        // after a flip, so this one pixel tells which image has landed.
        Looping.until(STEP, () -> ((ImageView) activity.findViewById(R.id.img_bg)).getDrawable() instanceof BitmapDrawable
                && background().getPixel(1, background().getHeight() / 2) == leftColor);
    }

    private FrameLayout layers() {
        return activity.findViewById(R.id.main_sticker_view);
    }

    private <T extends View> T waitForLayer(Class<T> type) {
        // The newest layer is the last child, and waiting on its type avoids returning an older
        // layer of another kind.
        Looping.until(STEP, () -> layers().getChildCount() > 0 && type.isInstance(layers().getChildAt(layers().getChildCount() - 1)));
        return type.cast(layers().getChildAt(layers().getChildCount() - 1));
    }

    private void touch(View view) {
        // A down at time 0 and an up 10 ms later at the same point make a short tap, which the
        // layer treats as a selection rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fails at once if the click opened no dialog or the dialog has already closed.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the work the click listener posted, such as applying the choice, before the
        // test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the colour of one cell in the open colour dialog and presses its OK button. */
    private int pickColor(int column, int row) {
        AlertDialog dialog = dialog();
        ColorPickerView picker = findPicker(dialog.getWindow().getDecorView());
        // The picker is taken as an 8x8 grid, and each touch goes to the centre of its cell. On a
        // 400-pixel-square view, cell (0, 1) is hit at (25, 75), so rounding cannot land on a
        // neighbouring cell.
        float cellWidth = picker.getWidth() / 8f, cellHeight = picker.getHeight() / 8f;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (column + 0.5f) * cellWidth, (row + 0.5f) * cellHeight, 0));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // Returns the colour the picker holds at that cell, so callers can compare it with what
        // the layer or background received.
        return picker.getCellColor(column, row);
    }

    private ColorPickerView findPicker(View view) {
        // Depth-first search of the dialog's view tree; it returns null when no picker is present,
        // which would make pickColor throw.
        if (view instanceof ColorPickerView) {
            return (ColorPickerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ColorPickerView found = findPicker(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void result(int requestCode, String key, String value) {
        // Calls onActivityResult directly with RESULT_OK and skips the real activity round-trip,
        // so each request code's handling can be tested on its own.
        activity.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra(key, value));
    }

    @Test
    public void opensWithImagePathScaledToTheCardArea() throws Exception {
        start("image_path", redBlueImage("start.png").getAbsolutePath());
        waitForBackground(RED);
        Bitmap bg = background();
        // The 40x20 image should keep its 2:1 shape after scaling to the card area.
        assertEquals(2.0, bg.getWidth() / (double) bg.getHeight(), 0.1);
        assertEquals(BLUE, bg.getPixel(bg.getWidth() - 2, bg.getHeight() / 2));
        // The card frame takes the width of the scaled background.
        assertEquals(bg.getWidth(), activity.findViewById(R.id.frm_main).getLayoutParams().width);
    }

    @Test
    public void opensWithShayariPathAsATextLayer() {
        start("shayari_path", "Happy Diwali");
        TextEntityView text = waitForLayer(TextEntityView.class);
        assertEquals("Happy Diwali", text.getText().toString());
        // A shayari opens as a white text layer at font size 20.
        assertEquals(20f, text.getFontSize(), 0);
        assertEquals(Color.WHITE, text.getCurrentTextColor());
    }

    @Test
    public void opensWithTheDefaultBackgroundThatAColourReplaces() {
        start(null, null);
        // The colour sampled at the default background's left edge; picking a cell then replaces
        // it.
        waitForBackground(0xFF9A3412);
        click(activity, R.id.img_add_bg_color);
        assertEquals(RED, pickColor(0, 1));
        waitForBackground(RED);
    }

    @Test
    public void metaDataShowsOnlyTheCategoriesItHas() {
        // A key that holds a list, even an empty one, shows its tool; a key that is null or not
        // present hides it.
        AppUtils.setString(app, "meta_data", "{\"stickers_category\":[],\"border_category\":null}");
        start(null, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_add_sticker).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_add_border).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_add_tattoos).getVisibility());
    }

    @Test
    public void touchSelectsATextLayerWhoseSizeColourOpacityAndFontChange() {
        start("shayari_path", "Shubh Deepavali");
        TextEntityView text = waitForLayer(TextEntityView.class);
        touch(text);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_motion_text_entity_edit_panel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_motion_image_entity_edit_panel).getVisibility());

        click(activity, R.id.text_entity_font_size_increase);
        assertEquals(22f, text.getFontSize(), 0);
        // getFontSize is in dp, while getTextSize is in pixels and differs by the display density:
        // at density 1.5, a size of 22 is 33 pixels.
        assertEquals(22f * app.getResources().getDisplayMetrics().density, text.getTextSize(), 0.01);

        click(activity, R.id.text_entity_color_change);
        int color = pickColor(0, 1);
        assertEquals(color, text.getFontColor());
        // Setting a colour also leaves a shader on the paint, and the texture step later replaces
        // it.
        assertNotNull(text.getPaint().getShader());

        SeekBar opacity = activity.findViewById(R.id.opacity_seek);
        // The listener is called directly; progress 51 gives an alpha of 51 / 255 = 0.2.
        activity.layerAlphaListener.onProgressChanged(opacity, 51, true);
        assertEquals(0.2f, text.getAlpha(), 0.001);

        click(activity, R.id.text_entity_font_change);
        // Item 1 of the font list is the serif face.
        dialog().getListView().performItemClick(null, 1, 1);
        assertEquals("serif", text.getFontTypeface());
        // The layer keeps the face's name and applies the same Typeface object that fontManager
        // returns for that name.
        assertEquals(activity.fontManager.getTypeface("serif"), text.getTypeface());
    }

    private static MotionEvent pointers(int action, float... xy) {
        // Coordinates come as x, y pairs, so the event gets one pointer per pair, with ids 0, 1
        // and so on.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Builds the event with these pointers at time 0, with no meta state and a precision of 1.
        return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void dragMovesAndPinchScalesAndTurnsALayer() throws Exception {
        start(null, null);
        ImageEntityView image = addWhiteSticker();
        image.dispatchTouchEvent(pointers(MotionEvent.ACTION_DOWN, 2, 2));
        // Dragging one pointer from (2, 2) to (7, 2) moves the layer 5 pixels to the right.
        image.dispatchTouchEvent(pointers(MotionEvent.ACTION_MOVE, 7, 2));
        assertEquals(5f, image.getTranslationX(), 0.01);
        image.dispatchTouchEvent(pointers(MotionEvent.ACTION_UP, 7, 2));

        // Puts pointer index 1 into the action, so the event reads as a second finger going down.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        image.dispatchTouchEvent(pointers(MotionEvent.ACTION_DOWN, 4, 5));
        image.dispatchTouchEvent(pointers(secondDown, 4, 5, 6, 5));
        // The fingers start 2 apart, at (4, 5) and (6, 5), and move to 4 apart, at (3, 5) and (7,
        // 5), so the scale doubles to 2.
        image.dispatchTouchEvent(pointers(MotionEvent.ACTION_MOVE, 3, 5, 7, 5));
        assertEquals(2f, image.getScaleX(), 0.01);
        // The second finger swings from the right of the first to straight below it, (3, 5) to (3,
        // 9), which is a 90 degree turn.
        image.dispatchTouchEvent(pointers(MotionEvent.ACTION_MOVE, 3, 5, 3, 9));
        assertEquals(90f, image.getRotation(), 0.01);
    }

    @Test
    public void imageLayerIsTintedAndReset() throws Exception {
        start(null, null);
        ImageEntityView image = addWhiteSticker();
        touch(image);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_motion_image_entity_edit_panel).getVisibility());

        click(activity, R.id.image_entity_color_change);
        assertEquals(RED, pickColor(0, 1));
        Bitmap tinted = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The drawable's bitmap is replaced by a tinted copy, and the layer records the chosen
        // colour separately.
        assertEquals(Color.rgb(255, 0, 1), tinted.getPixel(4, 4));
        assertEquals(RED, image.getLayerColor());

        click(activity, R.id.image_entity_color_reset);
        // After a reset the drawable shows the original white pixels again.
        assertEquals(Color.WHITE, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(4, 4));

        click(activity, R.id.img_sticker_visible);
        assertEquals(View.GONE, activity.findViewById(R.id.main_motion_image_entity_edit_panel).getVisibility());
        click(activity, R.id.img_close_sticker);
        assertEquals(View.GONE, activity.findViewById(R.id.lay_edit_sticker).getVisibility());
        // Closing the sticker panel also clears the selected layer.
        assertNull(activity.currentView);
    }

    @Test
    public void flipBlurAndFilterChangeTheBackgroundPixels() throws Exception {
        start("image_path", redBlueImage("fx.png").getAbsolutePath());
        waitForBackground(RED);

        click(activity, R.id.img_add_flip);
        // After a horizontal flip, column 1 holds what was the blue right-hand half.
        assertEquals(BLUE, background().getPixel(1, background().getHeight() / 2));

        click(activity, R.id.img_add_poto_blur);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_blur).getVisibility());
        SeekBar blur = activity.findViewById(R.id.seek_bar_blur);
        blur.setProgress(10);
        // The blur is applied on stop-tracking, so the listener is called after the progress is
        // set. A radius of 10 mixes the two halves where they meet, which gives the middle pixel
        // both red and blue.
        activity.blurSeekListener.onStopTrackingTouch(blur);
        int middle = background().getPixel(background().getWidth() / 2, background().getHeight() / 2);
        assertTrue(Color.red(middle) > 40 && Color.blue(middle) > 40);

        click(activity, R.id.img_add_photo_filter);
        // Opening the filters closes the blur panel.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_blur).getVisibility());
        RecyclerView list = activity.findViewById(R.id.list_filters);
        // The filter list binds its rows during layout, so the test waits until position 1 has a
        // view holder before clicking it.
        Looping.until(STEP, () -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        int mono = background().getPixel(1, background().getHeight() / 2);
        assertEquals(Color.red(mono), Color.green(mono));
        assertEquals(Color.red(mono), Color.blue(mono));
        // Equal channels mean a grey image; the red half turns to a grey near 77.
        assertEquals(77, Color.red(mono), 2);
    }

    @Test
    public void saveWritesTheCardAndOpensShareWithItsPath() throws Exception {
        start("image_path", redBlueImage("save.png").getAbsolutePath());
        waitForBackground(RED);
        addWhiteSticker();
        activity.findViewById(R.id.imagesave).performClick();
        Intent[] share = new Intent[1];
        // The save runs off the main thread, so the test polls until the next started activity
        // appears; the assignment inside the lambda keeps that intent.
        Looping.until(STEP, () -> (share[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertOpens(ShareActivity.class, share[0]);
        Bitmap card;
        // The share screen receives the saved file's path, and the file is decoded here to check
        // the pixels that were written.
        try (FileInputStream in = new FileInputStream(share[0].getStringExtra("image_path"))) {
            card = BitmapFactory.decodeStream(in);
        }
        // The saved card keeps the background's width.
        assertEquals(background().getWidth(), card.getWidth());
        int left = card.getPixel(2, card.getHeight() / 2);
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 60);
        // The sticker sits at the card's centre, so that pixel is near white.
        int sticker = card.getPixel(card.getWidth() / 2, card.getHeight() / 2);
        assertTrue(Color.red(sticker) > 240 && Color.green(sticker) > 240 && Color.blue(sticker) > 240);

        // When the share screen returns OK, the editor finishes and passes OK on to its caller.
        shadowOf(activity).receiveResult(share[0], Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void backClosesPanelsThenAsksToSaveChanges() {
        start("shayari_path", "Diya");
        waitForLayer(TextEntityView.class);
        click(activity, R.id.img_add_poto_blur);
        // The first back press only closes the open blur panel.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_blur).getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        AlertDialog dialog = dialog();
        // The negative button of the save prompt finishes the editor.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolsOpenTheirScreensAndTheirResultsLandOnTheCard() throws Exception {
        AppUtils.setString(app, "meta_data", "{\"shayari_sub_category\":[{\"id\":\"7\"}]}");
        start(null, null);
        waitForBackground(0xFF9A3412);
        // Each row holds the button id, the category the directory screen is opened with, and the
        // request code it must use.
        Object[][] tools = {
                {R.id.img_add_bg_background, "background_category", 313},
                {R.id.img_add_shayari_gallery, "shayari_gallery_category", 315},
                {R.id.img_add_sticker, "stickers_category", 311},
                {R.id.img_add_tattoos, "tattoos_category", 316},
                {R.id.img_add_border, "border_category", 312}};
        for (Object[] tool : tools) {
            click(activity, (Integer) tool[0]);
            // Each click starts one activity for result, which is taken off the queue here so the
            // next row sees its own.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertOpens(DirectoryActivity.class, started.intent);
            assertEquals(tool[1], started.intent.getStringExtra("category_path"));
            assertEquals(tool[2], started.requestCode);
        }
        // Screens.click returns the intent that the click started.
        assertOpens(CustomKeyboardActivity.class, click(activity, R.id.img_add_text));
        Intent shayari = click(activity, R.id.img_add_shayari);
        assertOpens(ShayariListActivity.class, shayari);
        // The shayari list opens for selection with the id of the first sub-category in the meta
        // data.
        assertEquals("7", shayari.getStringExtra("category_id"));
        assertTrue(shayari.getBooleanExtra("is_select", false));

        String red = "file://" + redBlueImage("bg.png").getAbsolutePath();
        result(312, "directory_image_path", red);
        // A border result (312) becomes the card frame's foreground, not a new layer.
        Looping.until(STEP, () -> activity.findViewById(R.id.frm_main).getForeground() != null);
        result(313, "directory_image_path", red);
        waitForBackground(RED);
        // Result 888 adds a shayari as a new text layer; 777, sent after an edit, replaces the
        // text of the selected layer.
        result(888, "shayari_path", "Roshni");
        TextEntityView text = waitForLayer(TextEntityView.class);
        touch(text);
        Intent edit = click(activity, R.id.text_entity_edit);
        assertEquals("Roshni", edit.getStringExtra("shayari_path"));
        result(777, "shayari_path", "Roshni 2");
        assertEquals("Roshni 2", text.getText().toString());
        click(activity, R.id.text_entity_font_texture);
        // Font texture opens the directory screen on the texture category, and its result (317)
        // replaces the paint's shader.
        assertEquals("texture_category", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("category_path"));
        Object colour = text.getPaint().getShader();
        result(317, "directory_image_path", red);
        // The check compares object identity: it waits until the shader is no longer the one saved
        // above.
        Looping.until(STEP, () -> text.getPaint().getShader() != colour);

        click(activity, R.id.img_sticker_delete);
        // Delete asks first; confirming removes the only layer and clears the selection.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, layers().getChildCount());
        assertNull(activity.currentView);
    }

    @Test
    public void photoPickGoesOnAfterThePermissionIsGrantedThenCropsAndLoads() throws Exception {
        start(null, null);
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent request = click(activity, R.id.img_add_phoho);
        // With the permissions denied, the button asks for them under PERMISSION_PHOTO instead of
        // opening the picker.
        assertEquals(RequestCodes.PERMISSION_PHOTO, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNotEquals(Intent.ACTION_GET_CONTENT, request.getAction());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Empty arrays are passed, yet the pick still starts, so the activity goes on by checking
        // the now-granted permissions itself rather than reading the arrays.
        activity.onRequestPermissionsResult(RequestCodes.PERMISSION_PHOTO, new String[0], new int[0]);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        File photo = redBlueImage("photo.png");
        // Request code 292 carries the picked image's URI, and the activity then opens
        // CropActivity with the file's path.
        activity.onActivityResult(292, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertOpens(CropActivity.class, crop);
        assertEquals(photo.getAbsolutePath(), crop.getStringExtra("image_path"));

        // Request code 393 returns the cropped path, which loads as the background.
        result(393, "image_path", photo.getAbsolutePath());
        waitForBackground(RED);
    }
}
