/*
 * Opens the app from its launcher intent and follows the home screen's tiles, back handling,
 * settings, web, keyboard and notification screens, feeding each started intent back through
 * receiveResult as the system would. openHome is the entry point for most tests: it starts the
 * content server, grants storage, runs the launcher screen for a second of looper time, opens the
 * home screen it started and waits for the more-apps strip, which marks the settings reply as
 * handled. The launcher activity is kept in a static field so the back test can hand it home's
 * result.
 */
package com.vallenia.photomontage;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.vallenia.photomontage.Screens.assertOpens;
import static com.vallenia.photomontage.Screens.click;
import static com.vallenia.photomontage.Screens.open;
import static com.vallenia.photomontage.Screens.row;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.diwaligreetingcardmaker.R;
import com.vallenia.photomontage.ads.AppUtils;
import com.vallenia.photomontage.ads.RequestCodes;
import com.vallenia.photomontage.config.ApiRequests;
import com.vallenia.photomontage.database.CacheCleaner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The start, home, settings, keyboard, web and notification screens, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox MainActivityTest uses: a JVM loads the editor's native library once
public class SplashActivityTest {

    /** How far the looper's clock moves each round while a test waits. */
    private static final Duration STEP = Duration.ofMillis(100);

    /**
     * Set by every openHome call to that test's launcher activity; only the back test reads it.
     */
    static Activity start;

    /** Starts the manifest's launcher activity, the home screen it opens, and waits for the settings reply. */
    static SplashActivity openHome() throws Exception {
        ContentServerRule.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start = open(launch);
        // Moves the main looper's clock one second so the launcher screen's start of home is
        // recorded before it is read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        SplashActivity home = (SplashActivity) open(shadowOf(start).getNextStartedActivity());
        // The strip only becomes visible after the settings reply, so this wait is what makes the
        // cached values the tests read present.
        Looping.until(STEP, () -> home.findViewById(R.id.list_more_apps).getVisibility() == View.VISIBLE);
        return home;
    }

    @Test
    public void launcherOpensHomeWhichCachesTheSettingsAndFillsMoreApps() throws Exception {
        SplashActivity home = openHome();
        // The raw settings reply is cached under last_responce_data once home has handled it.
        assertTrue(AppUtils.getString(home, "last_responce_data", "").contains("\"statuscode\""));
        String token = AppUtils.getString(home, RequestCodes.FCM_TOKEN_KEY, "");
        // A push token must already be stored for the request parameters to carry it.
        assertFalse(token.isEmpty());
        // The settings request sends the stored push token beside the package name.
        assertTrue(ApiRequests.buildParams(home).toString().contains("token=" + token));
        // From target 33, Android 13 denies both storage permissions without asking.
        assertTrue(home.getApplicationInfo().targetSdkVersion <= 32);
        RecyclerView moreApps = home.findViewById(R.id.list_more_apps);
        assertTrue(moreApps.getAdapter().getItemCount() > 0);
        // A second start within the interval fills the strip from the cache at once.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.list_more_apps).getVisibility());
        // A more-apps item opens its store page.
        row(moreApps, 0).performClick();
        // The store page is opened as an ACTION_VIEW intent from the home activity.
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void tilesOpenTheirScreensAndResultsReachTheEditor() throws Exception {
        SplashActivity home = openHome();
        Intent shayari = click(home, R.id.img_text);
        assertOpens(ShayariCategoryActivity.class, shayari);
        // The default of true makes a missing is_select fail; home opens the categories with
        // picking off.
        assertFalse(shayari.getBooleanExtra("is_select", true));
        // A text picked in the shayari screens goes straight to the editor under the same
        // shayari_path key.
        shadowOf(home).receiveResult(shayari, RESULT_OK, new Intent().putExtra("shayari_path", "Happy Diwali"));
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertOpens(MainActivity.class, editor);
        assertEquals("Happy Diwali", editor.getStringExtra("shayari_path"));

        Intent ideas = click(home, R.id.img_my_ideas);
        assertOpens(IdeasCategoryActivity.class, ideas);
        shadowOf(home).receiveResult(ideas, RESULT_OK, new Intent().putExtra("image_path", "/idea.png"));
        // The idea screens' image_path reaches the editor unchanged.
        assertEquals("/idea.png", shadowOf(home).getNextStartedActivity().getStringExtra("image_path"));

        Intent picker = click(home, R.id.img_gallery);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File photo = new File(home.getCacheDir(), "photo.png");
        // An empty file is enough: only its path matters, as the file Uri resolves to it for the
        // crop screen.
        new FileOutputStream(photo).close();
        shadowOf(home).receiveResult(picker, RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertOpens(CropActivity.class, crop);
        assertEquals(photo.getAbsolutePath(), crop.getStringExtra("image_path"));
        shadowOf(home).receiveResult(crop, RESULT_OK, new Intent().putExtra("image_path", "/cropped.png"));
        // The crop screen's result reaches the editor as image_path.
        assertEquals("/cropped.png", shadowOf(home).getNextStartedActivity().getStringExtra("image_path"));
        // A later pick that resolves to no file says so, and the earlier photo is not cropped again.
        shadowOf(home).receiveResult(click(home, R.id.img_gallery), RESULT_OK, new Intent().setData(Uri.parse("content://media/none/1")));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.msg_picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());

        Intent directory = click(home, R.id.img_shayari_gallery);
        // The directory screen gets its category through category_path; its result key
        // directory_image_path is passed to the editor as image_path.
        assertEquals("shayari_gallery_category", directory.getStringExtra("category_path"));
        shadowOf(home).receiveResult(directory, RESULT_OK, new Intent().putExtra("directory_image_path", "/frame.png"));
        assertEquals("/frame.png", shadowOf(home).getNextStartedActivity().getStringExtra("image_path"));

        assertOpens(AlbumActivity.class, click(home, R.id.img_my_work));
        assertOpens(SettingActivity.class, click(home, R.id.img_settings));
        Intent mail = click(home, R.id.img_feedback);
        // Feedback opens a mail intent whose first recipient is the support_address string.
        assertEquals(home.getString(R.string.support_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        home.findViewById(R.id.img_rate).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the rating dialog sets rateus_count to -1 and opens a page whose data names
        // this package.
        assertEquals(-1, AppUtils.getInt(home, "rateus_count", 0));
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().contains(home.getPackageName()));
        // Share goes through a chooser that wraps an ACTION_SEND.
        assertEquals(Intent.ACTION_SEND, ((Intent) click(home, R.id.img_share).getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void oneSubCategoryOpensItsListDirectly() throws Exception {
        SplashActivity home = openHome();
        // One entry in each sub-category list makes the tiles skip the category screens and open
        // the lists with those ids.
        AppUtils.putString(home, "meta_data", "{\"shayari_sub_category\":[{\"id\":\"2\"}],\"ideas_sub_category\":[{\"category_id\":\"3\"}]}");
        Intent shayari = click(home, R.id.img_text);
        assertOpens(ShayariListActivity.class, shayari);
        assertEquals("2", shayari.getStringExtra("category_id"));
        Intent ideas = click(home, R.id.img_my_ideas);
        assertOpens(IdeasListActivity.class, ideas);
        assertEquals("3", ideas.getStringExtra("category_id"));
    }

    @Test
    public void rewardedVideoGrantsItsAdFreeTime() throws Exception {
        SplashActivity home = openHome();
        long interval = AppUtils.getLong(home, "rewarded_video_ad_impressions_interval", 0L);
        // The settings reply must have stored a positive rewarded interval for the grant to be
        // checked.
        assertTrue(interval > 0);
        home.findViewById(R.id.img_video_ads).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The stored load time turns non-zero once the reward is granted, which ends the wait.
        Looping.until(STEP, () -> AppUtils.getLong(home, "rewarded_video_ad_previous_load_add_timemills", 0L) != 0);
        // The granted ad-free time is a copy of the interval under the _temp key.
        assertEquals(interval, AppUtils.getLong(home, "rewarded_video_ad_impressions_interval_temp", 0L));
    }

    @Test
    public void backTwiceWithinTheTimeFinishesHomeAndStart() throws Exception {
        SplashActivity home = openHome();
        Intent homeIntent = home.getIntent();
        home.onBackPressed();
        // The first press only shows exit_msg.
        assertEquals(home.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        // A second press after the time has run out only starts it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // This press comes within the time of the one before, so home finishes.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // Home's result handed back for the intent the launcher started it with makes the launcher
        // finish as well.
        shadowOf(start).receiveResult(homeIntent, shadowOf(home).getResultCode(), null);
        assertTrue(start.isFinishing());
    }

    @Test
    public void settingsOpenTheirPagesClearTheCacheAndSetNotifications() throws Exception {
        Activity settings = open(click(openHome(), R.id.img_settings));
        // The privacy row opens the web screen with the privacy_policy_url string as web_url.
        assertEquals(settings.getString(R.string.privacy_policy_url), click(settings, R.id.lay_privacy_policy).getStringExtra("web_url"));
        assertEquals(Intent.ACTION_VIEW, click(settings, R.id.lay_more_from_us).getAction());
        assertEquals(Intent.ACTION_CHOOSER, click(settings, R.id.lay_tell_a_friend).getAction());
        assertEquals(settings.getString(R.string.support_address), click(settings, R.id.lay_feedback).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // An older last_user_update and a cached image for category 1 give clear cache something
        // to change.
        AppUtils.putString(settings, "last_user_update", "01-01-2016");
        new CacheCleaner(settings).cacheImage("1", "/frame.png");
        settings.findViewById(R.id.lay_clear_cache).performClick();
        assertTrue(new CacheCleaner(settings).getCachedImages("1").isEmpty());
        // Clearing also stamps last_user_update with today in dd-MM-yyyy.
        assertEquals(AppUtils.formatDate(System.currentTimeMillis(), "dd-MM-yyyy"), AppUtils.getString(settings, "last_user_update", ""));

        settings.findViewById(R.id.lay_notification).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The first item of the notification dialog turns send_push off and closes the dialog.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(AppUtils.getBoolean(settings, "send_push", true));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void privacyPageLoadsItsUrl() throws Exception {
        Activity web = open(click(openHome(), R.id.txt_privacy_policy));
        WebView view = web.findViewById(R.id.webview);
        // The home screen's privacy text opens the web screen, whose WebView loads the
        // privacy_policy_url string.
        assertEquals(web.getString(R.string.privacy_policy_url), shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void keyboardHandsItsTextBackToTheEditor() throws Exception {
        SplashActivity home = openHome();
        // The editor is reached by feeding home a picked shayari, as the text tile does.
        shadowOf(home).receiveResult(click(home, R.id.img_text), RESULT_OK, new Intent().putExtra("shayari_path", "Happy"));
        Activity editor = open(shadowOf(home).getNextStartedActivity());
        Intent typing = click(editor, R.id.img_add_text);
        Activity keyboard = open(typing);
        ((EditText) keyboard.findViewById(R.id.meditText)).append("Happy Diwali");
        // Done returns the typed text with RESULT_OK under shayari_path.
        keyboard.findViewById(R.id.img_text_done).performClick();
        assertEquals(RESULT_OK, shadowOf(keyboard).getResultCode());
        assertEquals("Happy Diwali", shadowOf(keyboard).getResultIntent().getStringExtra("shayari_path"));
    }

    @Test
    public void notificationOpensItsLinkAndCloses() throws Exception {
        // With notify_open set, the screen opens app_url as an intent's data and finishes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)
                .putExtra("notify_open", "notify_open").putExtra("app_url", "https://example.com/offer");
        Activity notification = open(intent);
        assertEquals(Uri.parse("https://example.com/offer"), shadowOf(notification).getNextStartedActivity().getData());
        assertTrue(notification.isFinishing());
    }
}
