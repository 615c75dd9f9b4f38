/*
 * Covers the ideas category, list and viewer screens under Robolectric with native graphics,
 * against the content server process started in setUp. The category and list screens are opened by
 * Intent and checked for the request code and extras they start the next screen with. The viewer
 * gets its images from MyApplication.setGalleryImages, the shared gallery that the list also
 * fills. Files saved through AppUtils.saveBitmap with the viewer's naming make the viewer treat an
 * image as downloaded. Share actions are read back from the chooser intents the viewer starts.
 */
package com.vallenia.photomontage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.vallenia.photomontage.Screens.assertOpens;
import static com.vallenia.photomontage.Screens.click;
import static com.vallenia.photomontage.Screens.open;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.ImageData;
import com.app.diwaligreetingcardmaker.R;
import com.vallenia.photomontage.ads.AppActions;
import com.vallenia.photomontage.ads.AppUtils;
import com.vallenia.photomontage.ads.RequestCodes;
import com.vallenia.photomontage.config.ApiRequests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

/** The idea screens as the home screen opens them, against the content server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScanningMediaScanner.class)
public class IdeasScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ContentServerRule.ensureStarted();
        // The viewer needs storage to save, find and delete its files.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static Intent started(Activity caller, Class<?> screen) {
        // Takes the next start-for-result, so each call uses up one recorded start, in order.
        ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        assertOpens(screen, next.intent);
        // Every hop between the ideas screens uses REQUEST_IDEAS.
        assertEquals(RequestCodes.REQUEST_IDEAS, next.requestCode);
        return next.intent;
    }

    private static ImageData idea(String id, String name) {
        // Only id and name are set, and both the image URL and the saved path are built from them.
        ImageData image = new ImageData();
        image.id = id;
        image.name = name;
        return image;
    }

    private IdeasActivity openViewer(int position, ImageData... ideas) {
        ((MyApplication) app).setGalleryImages(new ArrayList<>(Arrays.asList(ideas)));
        return open(new Intent(app, IdeasActivity.class)
                .putExtra("category_id", "1").putExtra("image_position", position));
    }

    /** An image as the viewer's download saves it. */
    private String saved(String id, String name) throws Exception {
        // The name is built as an app-name prefix, the id and the file name, joined by
        // underscores, as the viewer's download names it, so the viewer finds the file.
        return AppUtils.saveBitmap(app, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
                "Diwali Greeting Card Maker_" + id + "_" + name, 100, "jpg");
    }

    private static Intent chooserTarget(Activity caller) {
        Intent chooser = shadowOf(caller).getNextStartedActivityForResult().intent;
        // Share actions go through a chooser, and the real intent is carried in its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static int iconOf(IdeasActivity viewer) {
        // Reads which drawable resource the download button shows; it switches between download
        // and delete.
        return shadowOf(((ImageView) viewer.findViewById(R.id.img_download)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void categoriesComeFromMetaDataAndOpenTheirList() throws Exception {
        // The categories are read from the stored meta_data, so it is set before the screen opens.
        AppUtils.setString(app, "meta_data", new String(Files.readAllBytes(Paths.get("stubs/server/meta.json")), "UTF-8"));
        IdeasCategoryActivity screen = open(new Intent(app, IdeasCategoryActivity.class));
        RecyclerView list = screen.findViewById(R.id.list_ideas_category);
        // Waiting until position 1 is bound makes sure the row view exists to click.
        Looping.until(() -> list.findViewHolderForAdapterPosition(1) != null);

        // meta.json holds three idea categories; the second is Rangoli, with id 2.
        assertEquals(3, list.getAdapter().getItemCount());
        TextView rangoli = (TextView) list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Rangoli", rangoli.getText().toString());
        rangoli.performClick();
        // Runs the queued click handling so the start is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", started(screen, IdeasListActivity.class).getStringExtra("category_id"));
    }

    @Test
    public void listPagesFromTheServerOnScrollThenComesFromTheStore() throws Exception {
        Intent intent = new Intent(app, IdeasListActivity.class).putExtra("category_id", "1");
        IdeasListActivity screen = open(intent);
        RecyclerView list = screen.findViewById(R.id.list_ideas);
        // The first page holds 20 images, and more can still load.
        Looping.until(() -> list.getAdapter().getItemCount() == 20 && screen.canLoadMore());

        // Scrolling far past the end triggers the next page.
        list.scrollBy(0, 100000);
        // The second page adds the last 3 of the 23 images, and position 22 has id 122.
        Looping.until(() -> list.getAdapter().getItemCount() == 23);
        assertEquals("122", ((MyApplication) app).getGalleryImages().get(22).id);

        // Reopened, the category's images come from the store, with no request at all.
        IdeasListActivity again = open(intent);
        RecyclerView reopened = again.findViewById(R.id.list_ideas);
        Looping.until(() -> reopened.getAdapter().getItemCount() == 23 && again.canLoadMore());
    }

    @Test
    public void aPageWhoseRequestFailsAddsNothing() throws Exception {
        IdeasListActivity screen = open(new Intent(app, IdeasListActivity.class).putExtra("category_id", "1"));
        RecyclerView list = screen.findViewById(R.id.list_ideas);
        Looping.until(() -> list.getAdapter().getItemCount() == 20 && screen.canLoadMore());

        ContentServerRule.stop();
        // Dialogs are counted before the scroll, so the wait sees only the new ones.
        int shown = ShadowDialog.getShownDialogs().size();
        list.scrollBy(0, 100000);
        // The loading dialog shows for the request, again for the parse, then hides.
        Looping.until(() -> ShadowDialog.getShownDialogs().size() >= shown + 2 && !ShadowDialog.getLatestDialog().isShowing());
        // The failed page adds nothing, leaving the 20 rows.
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void editReturnsTheTappedImageUrlUpToTheHomeScreen() throws Exception {
        Intent intent = new Intent(app, IdeasListActivity.class).putExtra("category_id", "2");
        IdeasListActivity screen = open(intent);
        RecyclerView list = screen.findViewById(R.id.list_ideas);
        // In category 2, row 1 is the idea with id 201.
        Looping.until(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent viewerIntent = started(screen, IdeasActivity.class);
        // The viewer opens at the tapped position.
        assertEquals(1, viewerIntent.getIntExtra("image_position", -1));

        IdeasActivity viewer = open(viewerIntent);
        viewer.findViewById(R.id.img_edit_image).performClick();
        // Edit finishes the viewer at once, with the image URL as image_path.
        assertTrue(viewer.isFinishing());
        String url = shadowOf(viewer).getResultIntent().getStringExtra("image_path");
        assertEquals(ApiRequests.getImageUrl(idea("201", "idea_green.png")), url);

        // The viewer's result is handed to the list by hand, as the system would deliver it.
        shadowOf(screen).receiveResult(viewerIntent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        // The list passes the same image_path on to its caller and finishes.
        assertTrue(screen.isFinishing());
        assertEquals(url, shadowOf(screen).getResultIntent().getStringExtra("image_path"));
    }

    @Test
    public void arrowsMoveThroughTheGalleryAndShowEachImage() throws Exception {
        ImageData[] ideas = {idea("100", "idea_red.png"), idea("101", "idea_green.png"), idea("102", "idea_blue.png")};
        IdeasActivity viewer = openViewer(0, ideas);
        ImageView photo = viewer.findViewById(R.id.imgFullPhoto);
        // Waits for the first image before pressing any arrow.
        Looping.until(() -> photo.getDrawable() != null);

        // The left arrow goes on to the next image, and stops at the last; the right one goes back.
        for (int id : new int[]{R.id.img_left_arrow, R.id.img_left_arrow, R.id.img_left_arrow, R.id.img_right_arrow}) {
            viewer.findViewById(id).performClick();
        }
        Looping.until(() -> photo.getDrawable() != null);
        viewer.findViewById(R.id.img_edit_image).performClick();
        // From index 0, three left presses reach 1 and 2 and then stay at 2, and the right press
        // goes back to 1, hence ideas[1].
        assertEquals(ApiRequests.getImageUrl(ideas[1]), shadowOf(viewer).getResultIntent().getStringExtra("image_path"));
    }

    @Test
    public void downloadSavesTheImageAndTurnsTheButtonToDelete() throws Exception {
        ImageData image = idea("101", "idea_green.png");
        IdeasActivity viewer = openViewer(0, image);
        // Nothing is saved yet, so the button offers download.
        assertEquals(R.drawable.image_ideas_download_selector, iconOf(viewer));

        viewer.findViewById(R.id.img_download).performClick();
        // The icon turns to delete once the image has been written.
        Looping.until(() -> iconOf(viewer) == R.drawable.image_ideas_delete_image_selector);

        // The file lies at the path AppUtils derives from the id and name, and is not empty.
        assertTrue(new File(AppUtils.getSavedImagePath(image)).length() > 0);
    }

    @Test
    public void deleteRemovesTheSavedImage() throws Exception {
        String path = saved("102", "idea_blue.png");
        IdeasActivity viewer = openViewer(0, idea("102", "idea_blue.png"));
        // The file saved beforehand makes the viewer offer delete.
        assertEquals(R.drawable.image_ideas_delete_image_selector, iconOf(viewer));

        viewer.findViewById(R.id.img_download).performClick();
        // Delete asks for confirmation first.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(path).exists());
        // With the file gone, the button offers download again.
        assertEquals(R.drawable.image_ideas_download_selector, iconOf(viewer));
    }

    @Test
    public void shareSendsTheSavedImageWithTheCaptionCopied() throws Exception {
        String path = saved("100", "idea_red.png");
        IdeasActivity viewer = openViewer(0, idea("100", "idea_red.png"));

        click(viewer, R.id.img_share);

        Intent send = chooserTarget(viewer);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is the saved file's Uri, not the remote URL.
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The share caption is also copied to the clipboard.
        assertEquals(AppActions.getShareCaption(app), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void setAsAttachesTheImageAndWhatsAppNeedsTheAppInstalled() throws Exception {
        String path = saved("101", "idea_green.png");
        IdeasActivity viewer = openViewer(0, idea("101", "idea_green.png"));

        click(viewer, R.id.img_set_image_as);
        Intent attach = chooserTarget(viewer);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Set-as attaches the same saved file.
        assertEquals(Uri.fromFile(new File(path)), attach.getData());

        click(viewer, R.id.img_share_what_app);
        // Without the com.whatsapp package nothing is started, and a toast asks the user to
        // install it.
        assertNull(shadowOf(viewer).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.msg_install_application_first), ShadowToast.getTextOfLatestToast());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        click(viewer, R.id.img_share_what_app);
        // Once the package is installed, the share intent targets it by package name.
        assertEquals("com.whatsapp", shadowOf(viewer).getNextStartedActivityForResult().intent.getPackage());
    }
}
