/*
 * Tests the directory screen against the content server process. It seeds meta_data from
 * stubs/server/meta.json and counts the expected images per category from
 * stubs/server/directory.tsv. For every category path it checks the category list, the grid's
 * first load, a reload when another category is chosen, and the image URL a tap returns. Other
 * tests cover a failed request that leaves an empty grid and caches nothing, a category already
 * held by the CacheCleaner store, and adding a photo through the picker and the crop screen.
 */
package com.vallenia.photomontage;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.diwaligreetingcardmaker.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vallenia.photomontage.ads.AppUtils;
import com.vallenia.photomontage.database.CacheCleaner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.vallenia.photomontage.Screens.assertOpens;
import static com.vallenia.photomontage.Screens.row;
import static org.robolectric.Shadows.shadowOf;

/**
 * The directory screen as the editor opens it (category_path), the content server's stand-in
 * answering and its meta_data saved as the app-data request saves it.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectoryActivityTest {

    /**
     * These are meta.json keys the screen reads, and each must hold a non-empty category array.
     */
    private static final String[] CATEGORY_PATHS = {"stickers_category", "tattoos_category",
            "background_category", "border_category", "texture_category", "shayari_gallery_category"};

    private final Application app = RuntimeEnvironment.getApplication();
    private JsonObject metaData;
    private List<String> directoryRows;

    @Before
    public void serverAndMetaData() throws Exception {
        // The server has to answer before a screen opens, because the tests then wait for its
        // images.
        ContentServerRule.ensureStarted();
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/meta.json")), StandardCharsets.UTF_8);
        // Saved under meta_data, where the screen reads its categories, before any open().
        AppUtils.setString(app, "meta_data", json);
        metaData = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
        directoryRows = Files.readAllLines(Paths.get("stubs/server/directory.tsv"));
    }

    private DirectoryActivity open(String categoryPath) {
        return Robolectric.buildActivity(DirectoryActivity.class,
                new Intent().putExtra("category_path", categoryPath)).setup().get();
    }

    /** The number of images the server lists for a category: its rows under dir_path + category_id. */
    private long imagesOf(JsonObject category) {
        // The row key is dir_path followed directly by category_id, with no separator added.
        String path = category.get("dir_path").getAsString() + category.get("category_id").getAsString();
        // Matching the key followed by a tab keeps a category ending in 1 from also counting the
        // rows of one ending in 10.
        return directoryRows.stream().filter(row -> row.startsWith(path + "\t")).count();
    }

    @Test
    public void eachPathListsItsCategoriesAndImagesAndATapReturnsTheImage() throws Exception {
        for (String categoryPath : CATEGORY_PATHS) {
            JsonArray categories = metaData.getAsJsonArray(categoryPath);
            DirectoryActivity activity = open(categoryPath);
            RecyclerView categoryList = activity.findViewById(R.id.list_directory_category);
            RecyclerView grid = activity.findViewById(R.id.list_directory);
            // The category list is checked without waiting, since it is filled from the stored
            // meta_data.
            assertEquals(categories.size(), categoryList.getAdapter().getItemCount());
            // On opening, the grid loads the category at index 0.
            Looping.until(() -> grid.getAdapter().getItemCount() == imagesOf(categories.get(0).getAsJsonObject()));

            // Choosing the last category must replace the grid's images with that category's
            // images.
            row(categoryList, categories.size() - 1).performClick();
            Looping.until(() -> grid.getAdapter().getItemCount() == imagesOf(categories.get(categories.size() - 1).getAsJsonObject()));

            View cell = row(grid, 0);
            cell.performClick();
            ShadowActivity shadow = shadowOf(activity);
            // A tap sets RESULT_OK straight away, with the cell's tag as directory_image_path.
            assertEquals(Activity.RESULT_OK, shadow.getResultCode());
            String image = shadow.getResultIntent().getStringExtra("directory_image_path");
            assertEquals(cell.getTag(), image);
            // Images are served from under images/ at the configured server URL.
            assertTrue(image, image.startsWith(app.getString(R.string.content_server_url) + "images/"));
        }
    }

    @Test
    public void aCategoryWhoseRequestFailsShowsNoImagesOfTheOneBefore() throws Exception {
        JsonArray categories = metaData.getAsJsonArray("stickers_category");
        DirectoryActivity activity = open("stickers_category");
        RecyclerView grid = activity.findViewById(R.id.list_directory);
        Looping.until(() -> grid.getAdapter().getItemCount() == imagesOf(categories.get(0).getAsJsonObject()));

        // Stopping after the first load makes only the second category's request fail.
        ContentServerRule.stop();
        row(activity.findViewById(R.id.list_directory_category), 1).performClick();
        Looping.until(() -> activity.findViewById(R.id.txt_no_directory_data).getVisibility() == View.VISIBLE);
        // The grid must not keep showing the first category's images.
        assertEquals(0, grid.getAdapter().getItemCount());
        String second = categories.get(1).getAsJsonObject().get("category_id").getAsString();
        // A failed request must leave nothing cached for the second category.
        assertTrue(new CacheCleaner(app).getCachedImages(second).isEmpty());
    }

    @Test
    public void reopeningACategoryReadsTheStore() throws Exception {
        JsonObject first = metaData.getAsJsonArray("border_category").get(0).getAsJsonObject();
        String kept = app.getString(R.string.content_server_url) + "images/tattoo_black.png";
        CacheCleaner store = new CacheCleaner(app);
        // One image stored for the first border category before opening; the screen should list it
        // instead of the server's images.
        store.cacheImage(first.get("category_id").getAsString(), kept);
        // The store is closed before the screen opens its own.
        store.close();
        RecyclerView grid = open("border_category").findViewById(R.id.list_directory);
        // Exactly one row means the stored image was listed, not the server's listing.
        Looping.until(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals(kept, row(grid, 0).getTag());
    }

    @Test
    public void addPhotoPicksCropsAndReturnsTheFile() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DirectoryActivity activity = open("background_category");
        // The first category's images load first, so their loading dialog comes before the alert.
        RecyclerView grid = activity.findViewById(R.id.list_directory);
        Looping.until(() -> grid.getAdapter().getItemCount() > 0);
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.img_add_phoho).performClick();
        // The add button starts a content picker.
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File photo = new File(app.getExternalCacheDir(), "photo.jpg");
        // The file only has to exist; its single byte is never checked as an image here.
        Files.write(photo.toPath(), new byte[]{1});
        // A file Uri resolves straight to this path.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Looping.until(() -> shadow.peekNextStartedActivity() != null);
        Intent crop = shadow.getNextStartedActivity();
        assertOpens(CropActivity.class, crop);
        assertEquals(photo.getAbsolutePath(), crop.getStringExtra("image_path"));

        // A later pick that resolves to no file alerts, and the earlier file is not cropped again.
        activity.findViewById(R.id.img_add_phoho).performClick();
        // A content Uri with nothing behind it resolves to no file.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/none/1")));
        // Runs the queued main-thread work so the alert is up before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // No crop screen is started for the failed pick.
        assertNull(shadow.getNextStartedActivity());
        TextView alert = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.msg_picture_not_exist_in_memory_card), alert.getText().toString());

        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("image_path", "/data/cropped.png"));
        assertEquals("file:////data/cropped.png", shadow.getResultIntent().getStringExtra("directory_image_path"));
    }
}
