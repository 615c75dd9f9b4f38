/*
 * Runs the album screen under Robolectric after saving two small JPEGs through
 * AppUtils.saveBitmap. One test checks that deleting a card removes both its row and its file, and
 * the other that tapping a card starts the share screen with that card's path. Both read the paths
 * from the row views' tags and use Looping.until to poll, because the list is not yet filled when
 * setup() returns.
 */
package com.vallenia.photomontage;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.diwaligreetingcardmaker.R;
import com.vallenia.photomontage.ads.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.vallenia.photomontage.Screens.assertOpens;
import static com.vallenia.photomontage.Screens.row;
import static org.robolectric.Shadows.shadowOf;

/** The album as the home screen opens it, with two saved cards. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    private AlbumActivity activity;
    private RecyclerView list;

    @Before
    public void openAlbum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The saves and the screen both use external storage, so the permissions are granted
        // before either runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        AppUtils.saveBitmap(app, bitmap, "first", 100, "jpg");
        AppUtils.saveBitmap(app, bitmap, "second", 100, "jpg");
        // The screen is built only after both files exist, so its first load lists two cards.
        activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        list = activity.findViewById(R.id.list_album);
        // No test touches row 0 until both saved cards are listed.
        Looping.until(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void deleteRemovesTheCard() throws Exception {
        View delete = row(list, 0).findViewById(R.id.img_download);
        // The tag is read before the click, while the row and its path are still there.
        String path = (String) delete.getTag();
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One row left shows that the list itself dropped the deleted card, not only the file.
        Looping.until(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(new File(path).exists());
    }

    @Test
    public void cardOpensInTheShareScreen() throws Exception {
        View card = row(list, 0).findViewById(R.id.img_album);
        card.performClick();
        Looping.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertOpens(ShareActivity.class, intent);
        // The tapped card's tag and the image_path extra must name the same file.
        assertEquals(card.getTag(), intent.getStringExtra("image_path"));
    }
}
