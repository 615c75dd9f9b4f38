/*
 * Drives the shayari category, list, favourites and detail screens through their intents and taps,
 * with the content server running before each test. The list and detail screens share the
 * application's shayari list: whichever list screen opened last fills it, shown() reads its
 * titles, and a detail screen shows the row at its status_position in it. Helpers open a list and
 * wait for either rows or the empty-list text, and open a detail screen the way a row tap starts
 * it.
 */
package com.vallenia.photomontage;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.vallenia.photomontage.Screens.open;
import static com.vallenia.photomontage.Screens.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.Html;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.app.diwaligreetingcardmaker.R;
import com.vallenia.photomontage.ads.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The shayari screens as the home screen, the editor and the album start them, with the content
 * server's stand-in answering the list pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ShayariScreensTest {

    /**
     * The application cast to MyApplication, which holds the shayari list the screens fill and the
     * tests read.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The list screens fetch their pages from the content server, so it has to be up before
        // any list opens; one test stops it on purpose.
        ContentServerRule.ensureStarted();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    private <T extends Activity> T startList(Class<T> type, String categoryId, boolean isSelect) throws InterruptedException {
        T activity = open(new Intent(app, type).putExtra("category_id", categoryId).putExtra("is_select", isSelect));
        // The wait ends on either a filled list or the visible no-shayari text, so an empty
        // favourites list also ends it.
        Looping.until(() -> rows(activity).getAdapter().getItemCount() > 0 || activity.findViewById(R.id.txt_no_shayari).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static RecyclerView rows(Activity activity) {
        return activity.findViewById(R.id.list_shayari);
    }

    private String shown(int position) {
        // Renders a title's HTML to plain text in the legacy mode, the form the screens show, copy
        // and return; a <br> in a title becomes a line break.
        return Html.fromHtml(app.getShayariList().get(position).title, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    /** The list screen opened for a row tap, the detail screen opened as that screen opens it. */
    private ShayariActivity openDetail(int position) throws InterruptedException {
        ShayariListActivity list = startList(ShayariListActivity.class, "1", false);
        row(rows(list), position).performClick();
        // The list starts the detail screen for a result and passes the tapped position as
        // status_position.
        Intent detail = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(position, detail.getIntExtra("status_position", -1));
        return open(detail);
    }

    private static String text(Activity activity) {
        return ((android.widget.TextView) activity.findViewById(R.id.txt_shayari)).getText().toString();
    }

    @Test
    public void categoriesFromMetaDataOpenTheirListAndPassAPickBack() throws Exception {
        // The category grid is built from the meta_data preference, filled here from the server's
        // meta file, read relative to the working directory.
        AppUtils.setString(app, "meta_data", new String(Files.readAllBytes(Paths.get("stubs/server/meta.json")), UTF_8));
        ShayariCategoryActivity categories = open(new Intent(app, ShayariCategoryActivity.class).putExtra("is_select", true));
        RecyclerView grid = categories.findViewById(R.id.list_shayari_category);
        assertEquals(3, grid.getAdapter().getItemCount());

        // The second tile carries category id 2 on to the list, along with the select flag.
        row(grid, 1).performClick();
        Intent list = shadowOf(categories).getNextStartedActivityForResult().intent;
        assertEquals(ShayariListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("2", list.getStringExtra("category_id"));
        assertTrue(list.getBooleanExtra("is_select", false));

        // A text picked in the list and returned to the grid closes the grid and passes
        // shayari_path on unchanged.
        shadowOf(categories).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("shayari_path", "picked"));
        assertTrue(categories.isFinishing());
        assertEquals("picked", shadowOf(categories).getResultIntent().getStringExtra("shayari_path"));
    }

    @Test
    public void listPagesFromTheServerOnScrollThenReopensFromTheStore() throws Exception {
        ShayariListActivity first = startList(ShayariListActivity.class, "1", false);
        RecyclerView list = rows(first);
        assertEquals(20, list.getAdapter().getItemCount());

        // Scrolling to the last of the first page's 20 rows asks for the next page, which adds 3
        // rows for 23 in all.
        list.scrollToPosition(19);
        Looping.until(() -> list.getAdapter().getItemCount() == 23);

        // A second list screen for the same category shows all 23 rows as soon as it shows any,
        // not a first page of 20.
        ShayariListActivity again = open(new Intent(app, ShayariListActivity.class).putExtra("category_id", "1"));
        Looping.until(() -> rows(again).getAdapter().getItemCount() > 0);
        assertEquals(23, rows(again).getAdapter().getItemCount());
    }

    @Test
    public void aPageWhoseRequestFailsAddsNothing() throws Exception {
        RecyclerView list = rows(startList(ShayariListActivity.class, "1", false));
        assertEquals(20, list.getAdapter().getItemCount());

        // With the server stopped the next page request fails; the dialog count taken first lets
        // the wait see the two new dialogs.
        ContentServerRule.stop();
        int shown = ShadowDialog.getShownDialogs().size();
        list.scrollToPosition(19);
        // The loading dialog shows for the request, again for the parse, then hides.
        Looping.until(() -> ShadowDialog.getShownDialogs().size() >= shown + 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void aTapInSelectModeReturnsTheShayariText() throws Exception {
        ShayariListActivity list = startList(ShayariListActivity.class, "2", true);
        // In select mode a tap finishes the list with the row's rendered text under shayari_path.
        row(rows(list), 0).performClick();
        assertTrue(list.isFinishing());
        String path = shadowOf(list).getResultIntent().getStringExtra("shayari_path");
        assertEquals(shown(0), path);
        // The returned text is the rendered form, so no HTML break tags are left in it.
        assertFalse(path.contains("<br>"));
    }

    @Test
    public void detailStepsNextAndPreviousCopiesAndEditReturnsTheText() throws Exception {
        ShayariActivity detail = openDetail(0);
        assertEquals(shown(0), text(detail));

        // The left arrow steps forward to position 1 and the right arrow back to 0.
        detail.findViewById(R.id.img_left_arrow).performClick();
        assertEquals(shown(1), text(detail));
        detail.findViewById(R.id.img_right_arrow).performClick();
        assertEquals(shown(0), text(detail));

        detail.findViewById(R.id.img_copy_to_clipboard).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the shown text, not the stored HTML, on the clipboard as the first clip item.
        assertEquals(shown(0), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        detail.findViewById(R.id.img_edit_shayari).performClick();
        // Edit finishes the detail screen and returns the shown text under shayari_path, the same
        // key the select-mode list uses.
        assertTrue(detail.isFinishing());
        assertEquals(shown(0), shadowOf(detail).getResultIntent().getStringExtra("shayari_path"));
    }

    @Test
    public void favouriteOnAndOffIsSeenInTheFavouritesList() throws Exception {
        ShayariActivity detail = openDetail(2);
        // The title is read now, because opening the favourites screen refills the application's
        // list.
        String title = app.getShayariList().get(2).title;
        detail.findViewById(R.id.img_favourite).performClick();

        // One tap on the favourite button marked the row, so the favourites screen lists exactly
        // that row.
        ShayariListFavouriteActivity favourites = startList(ShayariListFavouriteActivity.class, "-999", false);
        assertEquals(1, rows(favourites).getAdapter().getItemCount());
        assertEquals(title, app.getShayariList().get(0).title);

        // Position 0 now indexes the favourites list, so this detail screen shows the favourited
        // row and a second tap unmarks it.
        ShayariActivity fromFavourites = open(new Intent(app, ShayariActivity.class).putExtra("status_position", 0));
        fromFavourites.findViewById(R.id.img_favourite).performClick();
        ShayariListFavouriteActivity none = startList(ShayariListFavouriteActivity.class, "-999", false);
        // The empty favourites list ends startList's wait through the no-shayari text.
        assertEquals(0, rows(none).getAdapter().getItemCount());
    }

    @Test
    public void facebookShareSendsTheTextToFacebook() throws Exception {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // With this package installed, the share is a plain ACTION_SEND addressed to it.
        shadowOf(app.getPackageManager()).installPackage(facebook);
        ShayariActivity detail = openDetail(0);

        detail.findViewById(R.id.img_share_facebook).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.facebook.katana", share.getPackage());
        // The text is the shown shayari, then a newline and a " From : " part.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(shown(0) + "\n From : "));
    }
}
