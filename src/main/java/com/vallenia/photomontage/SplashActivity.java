/*
 * Drives a menu screen whose tiles open picking, cropping, gallery, ideas and text screens, and
 * onActivityResult chains their results into the editor started with request code 9824. On start
 * it either reuses a cached app-data response or schedules fetchDataRunnable, which gets an FCM
 * token and then posts the app-data request. AppDataResponseHandler stores the body, and
 * applyAppData uses it to set up ads, the more-apps strip and the video tile. Shared preferences
 * hold the state that links these steps: rateus_count for the rate prompt, last_responce_data for
 * the cached body, and the rewarded-video interval counters. Pending runnables on handler are
 * cleared on every tile tap and on destroy, so no prompt or refetch fires over another screen.
 */
package com.vallenia.photomontage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.MoreAppData;
import com.android.objects.ResponseApp;
import com.app.diwaligreetingcardmaker.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.vallenia.photomontage.adapters.MoreAppsAdapter;
import com.vallenia.photomontage.ads.AppActions;
import com.vallenia.photomontage.ads.AppUtils;
import com.vallenia.photomontage.ads.AdConfigManager;
import com.vallenia.photomontage.ads.ExitGuard;
import com.vallenia.photomontage.ads.FilePathResolver;
import com.vallenia.photomontage.ads.Logger;
import com.vallenia.photomontage.ads.RequestCodes;
import com.vallenia.photomontage.database.CacheCleaner;
import com.vallenia.photomontage.adconfig.AdConfig;
import com.vallenia.photomontage.config.ApiRequests;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vallenia.photomontage.progress.ProgressDrawable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends LocalBaseActivity {

    private String logTag = "SplashActivity";

    /**
     * Menu tiles. All of them share onItemClickListener, which tells them apart by object
     * identity.
     */
    private ImageView imgGallery, imgShayariGallery, imgMyWork, imgMyIdeas, imgText, imgRate, imgShare, imgFeedback, imgSettings;
    private RecyclerView moreAppsList;
    private MoreAppsAdapter moreAppsAdapter;
    private ImageView imgVideoAds;
    /**
     * Set by initImageLoader and handed to MoreAppsAdapter in onCreate. It stays null if
     * getInstance throws.
     */
    private ImageLoader imageLoader;

    /**
     * The image chosen by the picker. onActivityResult sets it for code 292 and openCropScreen
     * reads it. Null means no usable path was resolved.
     */
    File selectedFile = null;
    /**
     * The rate or watch-video dialog that is open now. Each new dialog first goes through
     * dismissAlertDialog, so only one is tracked at a time.
     */
    private AlertDialog currentAlertDialog;
    /**
     * Client of the latest app-data request. fetchAppData cancels its requests before replacing
     * it, and onDestroy cancels them before the activity goes away.
     */
    private AsyncHttpClient httpClient;
    /**
     * Created in loadRewardedVideo and set back to null once a video completes, so the next watch
     * request loads a fresh instance.
     */
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Created on first use by showProgressDialog and then reused. Hiding it keeps the object.
     */
    private Dialog progressDialog = null;

    /**
     * Every tile tap first clears pending work and open dialogs, then dispatches to the action for
     * that tile.
     */
    View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The pending rate-us and fetch runnables are dropped first, so neither can pop a
            // dialog or start a refetch over the screen about to open.
            handler.removeCallbacks(rateUsCheckRunnable);
            handler.removeCallbacks(fetchDataRunnable);

            // Any progress or tracked dialog is closed before navigating. A failure here is only
            // logged, and the navigation still happens.
            try {
                showProgressDialog(false);
                dismissAlertDialog();
            } catch (Exception e) {
                Logger.error(e);
            }
            // The tapped view is matched by reference. A view not in this chain gets only the
            // cleanup above.
            if (v == imgText) {
                openShayariIdeas();
            } else if (v == imgGallery) {
                onGalleryClicked();
            } else if (v == imgShayariGallery) {
                openShayariGallery();
            } else if (v == imgMyWork) {
                openAlbum();
            } else if (v == imgMyIdeas) {
                openIdeasGallery();
            } else if (v == imgRate) {
                onRateClicked();
            } else if (v == imgShare) {
                shareApp();
            } else if (v == imgFeedback) {
                sendFeedback();
            } else if (v == imgSettings) {
                openSettings();
            } else if (v == imgVideoAds) {
                showWatchVideoDialog();
            }

        }
    };

    /**
     * Calls cancel after dismiss and then clears the field, so the next dialog starts from null
     * and the same dialog is not closed twice. Exceptions are logged and swallowed.
     */
    private void dismissAlertDialog() {
        try {
            if (currentAlertDialog != null) {
                if (currentAlertDialog.isShowing()) {
                    currentAlertDialog.dismiss();
                }
                currentAlertDialog.cancel();
                currentAlertDialog = null;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Decides from rateus_count whether to show the rate prompt. It runs 1000 ms after
     * scheduleRateUsCheck posts it.
     */
    Runnable rateUsCheckRunnable = () -> {
        // The value -1 is written when the user taps Rate, and it stops the automatic prompt for
        // good.
        if (AppUtils.getInt(getActivity(), "rateus_count", -99) == -1) {
            return;
        }
        // -99 is the default for a missing key, so the first check prompts at once. After that,
        // showRateUsDialog stores 0 and scheduleRateUsCheck counts up 1, 2, 3. The prompt returns
        // when the check sees 3 or more.
        if (AppUtils.getInt(getActivity(), "rateus_count", -99) == -99) {
            showRateUsDialog();
        } else if (AppUtils.getInt(getActivity(), "rateus_count", -99) >= 3) {
            showRateUsDialog();
        }

    };

    /**
     * Only fetches the singleton. If that throws, imageLoader stays null, and null is what
     * MoreAppsAdapter then receives.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Without storage permission it requests PERMISSION_SHAYARI_GALLERY, and that grant re-enters
     * this method. With permission, DirectoryActivity opens through processDirectAd with code 315.
     * The chosen directory_image_path comes back in onActivityResult and goes to the editor.
     */
    private void openShayariGallery() {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.PERMISSION_SHAYARI_GALLERY);
        } else {
            processDirectAd(() -> {
                Intent intent = new Intent(getActivity(), DirectoryActivity.class);
                intent.putExtra("category_path", "shayari_gallery_category");
                startActivityForResult(intent, 315);
            });
        }
    }

    /**
     * Routes each finished child screen by its request code. Picker 292 leads to crop, while
     * directory 315, crop 393 and the ideas screens lead to the editor with image_path. Shayari
     * screens (888) lead to the editor with shayari_path, and editor or album returns schedule the
     * rate check. Codes with no branch, such as 108, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Editor and album returns add to the rate counter, but only while the network is
        // available. The resultCode is not checked in this branch.
        if (requestCode == 9824 || requestCode == RequestCodes.REQUEST_ALBUM)
        {
            // From Main Activity or Album
            if (AppUtils.isNetworkAvailable(getActivity())) {
                scheduleRateUsCheck();
            }
        }
        else if (requestCode == 222) {
            // Refetches app data after 1000 ms. Removing first keeps only one copy pending.
            handler.removeCallbacks(fetchDataRunnable);
            handler.postDelayed(fetchDataRunnable, 1000);
        } else if (requestCode == 292) {
            // 292 is the picker started by openImagePicker. The chosen content Uri is
            // resolved to a file path, and the image goes on to CropActivity.
            if (resultCode == RESULT_OK) {
                // Cleared first, so a pick that fails to resolve cannot leave the previous image
                // in place.
                selectedFile = null;
                if (data != null && data.getData() != null) {
                    Uri fileUri = data.getData();
                    Logger.debug(logTag, "tmp_fileUri : " + fileUri.getPath());
                    String selectedImagePath = FilePathResolver.getPath(getActivity(), fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Logger.debug(logTag, "selectedImagePath : " + selectedImagePath);
                        // selectedFile stays null when no path resolves. openCropScreen reads it
                        // afterwards.
                        selectedFile = new File(selectedImagePath);
                        Logger.debug(logTag, "fileUri : " + selectedFile.getAbsolutePath());
                    }
                }

                // Called even when no path resolved. openCropScreen then shows the missing-picture
                // message instead of cropping.
                openCropScreen();

            }
        } else if (requestCode == 315) {

            // Each image branch needs RESULT_OK, an extras bundle and the expected key before it
            // reads the path. A null or empty path is dropped without any message.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("directory_image_path")) {
                String image_path = data.getStringExtra("directory_image_path");
                if (image_path != null && image_path.length() != 0) {
                    Logger.debug(logTag, "image_path::" + image_path);
                    openEditorWithImage(image_path);
                }
            }

        } else if (requestCode == 393) {

            // Result of CropActivity, which openCropScreen started with 393.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("image_path")) {
                String image_path = data.getStringExtra("image_path");
                if (image_path != null && image_path.length() != 0) {
                    Logger.debug(logTag, "image_path::" + image_path);
                    openEditorWithImage(image_path);
                }
            }

        } else if (requestCode == RequestCodes.REQUEST_IDEAS) {
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("image_path")) {
                String image_path = data.getStringExtra("image_path");
                if (image_path != null && image_path.length() != 0) {
                    Logger.debug(logTag, "image_path::" + image_path);
                    openEditorWithImage(image_path);
                }
            }

        } else if (requestCode == 888) {

            // The shayari category and list screens started with 888 return shayari_path. It opens
            // the editor with text instead of an image.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("shayari_path")) {
                String shayari_path = data.getStringExtra("shayari_path");
                if (shayari_path != null && shayari_path.length() != 0) {
                    Logger.debug(logTag, "shayari_path:" + shayari_path);
                    openEditorWithShayari(shayari_path);
                }
            }

        }
    }

    /**
     * Requires selectedFile to exist on disk at the moment of the call. The absolute path is
     * copied into a final local so the lambda can capture it. CropActivity's result returns as
     * 393.
     */
    public void openCropScreen() {
        if (selectedFile != null && selectedFile.exists()) {

            final String file_path = selectedFile.getAbsolutePath();
            Logger.debug(logTag, "file_path::" + file_path);

            processDirectAd(() ->
            {
                Intent intent = new Intent(getActivity(), CropActivity.class);
                intent.putExtra("image_path", file_path);
                startActivityForResult(intent, 393);
            });

        } else {

            // A null or deleted file ends here with a message instead of an attempt to crop.
            permissionHelper.showMessage(getActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));

        }

    }

    public void openImagePicker() {
        try {
            Intent i = new Intent();
            i.setType("image/*");
            i.setAction(Intent.ACTION_GET_CONTENT);
            i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            startActivityForResult(i, 292);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Picks the ideas screen from the cached meta_data JSON, and every path returns as
     * REQUEST_IDEAS. With three entries in ideas_sub_category it opens IdeasCategoryActivity. With
     * exactly one, it opens IdeasListActivity preset to that entry's category_id. No meta_data,
     * invalid JSON, a null or missing key, or an empty array all open IdeasListActivity without a
     * category.
     */
    public void openIdeasGallery() {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.PERMISSION_IDEAS);
        } else {
            if (AppUtils.getString(getActivity(), "meta_data", "").length() != 0) {
                String meta_data = AppUtils.getString(getActivity(), "meta_data", "");
                Logger.debug(logTag, "meta_data:" + meta_data);
                JSONArray ideas_sub_category_array = null;
                // Starts at 0, so a parse failure falls through to the no-category branch.
                int data_count = 0;
                try {
                    JSONObject metaJsonObject = new JSONObject(meta_data);
                    if (!metaJsonObject.isNull("ideas_sub_category")) {
                        ideas_sub_category_array = metaJsonObject.getJSONArray("ideas_sub_category");
                        if (ideas_sub_category_array != null) {
                            data_count = ideas_sub_category_array.length();
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
                if (data_count > 1) {
                    // Only when there's More than 1 subcategory then open Ideas Category Screen.
                    processDirectAd(() ->
                            startActivityForResult(new Intent(getActivity(), IdeasCategoryActivity.class), RequestCodes.REQUEST_IDEAS));
                } else if (data_count == 1) {
                    // Only when there's Only 1 subcategory then open Ideas List Screen.
                    final JSONArray ideas_sub_category_array_safe = ideas_sub_category_array;
                    // The lambda uses the final copy because the original local is reassigned
                    // above and cannot be captured.
                    processDirectAd(() ->
                    {
                        Intent intent = new Intent(getActivity(), IdeasListActivity.class);
                        try {
                            // A missing category_id or a bad entry still opens the list, only
                            // without the extra.
                            JSONObject data = ideas_sub_category_array_safe.getJSONObject(0);
                            if (!data.isNull("category_id")) {
                                intent.putExtra("category_id", data.getString("category_id"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        startActivityForResult(intent, RequestCodes.REQUEST_IDEAS);
                    });

                } else {
                    processDirectAd(() ->
                            startActivityForResult(new Intent(getActivity(), IdeasListActivity.class), RequestCodes.REQUEST_IDEAS));
                }
            } else {
                processDirectAd(() ->
                        startActivityForResult(new Intent(getActivity(), IdeasListActivity.class), RequestCodes.REQUEST_IDEAS));
            }
        }
    }

    /**
     * Converts the stored last_user_update day and today's day from dd-MM-yyyy to yyyy-MM-dd
     * before AppUtils.getDaysDifference. When the gap is larger than clear_data_count (default 2),
     * it clears the CacheCleaner data and both image-loader caches and stores today as the new
     * day.
     */
    public void clearOldDataIfNeeded() {
        String last_user_update = AppUtils.getString(getApplicationContext(), "last_user_update", "01-01-2016");

        String current_user_date_time = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");

        int day_different = AppUtils.getDaysDifference(AppUtils.convertDateFormat(last_user_update, "dd-MM-yyyy", "yyyy-MM-dd"),
                AppUtils.convertDateFormat(current_user_date_time, "dd-MM-yyyy", "yyyy-MM-dd"));

        Logger.debug(logTag, "last_update:" + last_user_update);
        Logger.debug(logTag, "current_update:" + current_user_date_time);
        Logger.debug(logTag, "day_different:" + day_different);

        // The comparison is strict. With the default 2, a gap of 2 days keeps the caches and a gap
        // of 3 clears them.
        if (day_different > AppUtils.getInt(getActivity(), "clear_data_count", 2)) {
            try {
                new CacheCleaner(getActivity()).clear();
                ImageLoader imageLoader = ImageLoader.getInstance();
                if (imageLoader != null) {
                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiskCache();
                    // The date is written only after every clear succeeded and the loader was
                    // found. An exception leaves the old date, so the clear is tried again on the
                    // next launch.
                    AppUtils.putString(getApplicationContext(), "last_user_update",
                            AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Counts one return and arms rateUsCheckRunnable 1000 ms later. At -1 nothing happens. At -99
     * the count is left as is, so the runnable prompts at once. Otherwise the stored count goes up
     * by one: for example 2 becomes 3, and the runnable then prompts.
     */
    public void scheduleRateUsCheck() {
        try {
            if (AppUtils.getInt(getActivity(), "rateus_count", -99) != -1) {

                if (AppUtils.getInt(getActivity(), "rateus_count", -99) != -99) {
                    AppUtils.putInt(getActivity(),
                            "rateus_count",
                            AppUtils.getInt(getActivity(), "rateus_count", 0) + 1);
                }
                // Removing before posting keeps at most one check pending, even when returns come
                // quickly.
                handler.removeCallbacks(rateUsCheckRunnable);
                handler.postDelayed(rateUsCheckRunnable, 1000);

            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Returns false when no ad object exists, either before the first load or after a completed
     * video has set the field to null.
     */
    public boolean isRewardedVideoLoaded() {
        if (rewardedVideoAd != null) {
            return rewardedVideoAd.isLoaded();
        } else {
            return false;
        }
    }

    /**
     * Shows the progress dialog, hides the video tile, gets the rewarded ad instance, attaches a
     * listener and starts a load unless an ad is already loaded. The listener ends the wait. On
     * load it restores the tile and shows the ad straight away. On failure it hides the tile and
     * shows the no-video message.
     */
    public void loadRewardedVideo() {

        showProgressDialog(true);

        // MobileAds is initialised again with the configured app id only when one is set. An empty
        // id skips this call.
        if (new AdConfig().getGoogleAppId(getActivity()).length() != 0) {
            MobileAds.initialize(getActivity(), new AdConfig().getGoogleAppId(getActivity()));
        }

        imgVideoAds.setVisibility(View.GONE);

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        rewardedVideoAd.setUserId(AppUtils.getUserId(getActivity()));
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem reward) {
                Logger.debug(logTag, " onRewardedVideo! getType: " + reward.getType() + " getAmount: " + reward.getAmount());
                logAdAction("Admob", "onRewarded");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Logger.debug(logTag, "onRewardedVideoAdClosed");
                logAdAction("Admob", "onRewardedVideoAdClosed");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                showProgressDialog(false);
                Logger.debug(logTag, "onRewardedVideoAdFailedToLoad AdError:" + errorCode);
                logAdAction("Admob", "onRewardedVideoAdFailedToLoad");
                imgVideoAds.setVisibility(View.GONE);

                permissionHelper.showAlertDialog(getActivity(), getString(R.string.msg_no_video_desc));
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Logger.debug(logTag, "onRewardedVideoAdLeftApplication");
                logAdAction("Admob", "onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                showProgressDialog(false);
                Logger.debug(logTag, "onRewardedVideoAdLoaded");
                logAdAction("Admob", "onRewardedVideoAdLoaded");

                imgVideoAds.setVisibility(View.VISIBLE);

                // The ad plays as soon as it loads, so a single Watch now tap leads straight to
                // the video.
                if (isRewardedVideoLoaded()) {
                    rewardedVideoAd.show();
                }

            }

            @Override
            public void onRewardedVideoAdOpened() {
                Logger.debug(logTag, "onRewardedVideoAdOpened");
                logAdAction("Admob", "onRewardedVideoAdOpened");
            }

            // Adds one rewarded_video_ad_impressions_interval to the running _temp total and
            // records when the video completed. For example, an interval of 600000 with temp 0
            // stores 600000. The instance is then destroyed and set to null, so the next watch
            // request goes through loadRewardedVideo again.
            @Override
            public void onRewardedVideoCompleted() {
                Logger.debug(logTag, "onRewardedVideoCompleted");
                imgVideoAds.setVisibility(View.VISIBLE);

                long send_google_rewarded_video_ad_impressions_interval =
                        AppUtils.getLong(getActivity(), "rewarded_video_ad_impressions_interval_temp", 0L)
                                + AppUtils.getLong(getActivity(), "rewarded_video_ad_impressions_interval", 0L);

                AppUtils.putLong(getActivity(),
                        "rewarded_video_ad_impressions_interval_temp",
                        send_google_rewarded_video_ad_impressions_interval);

                AppUtils.putLong(getActivity(), "rewarded_video_ad_previous_load_add_timemills", System.currentTimeMillis());

                if (rewardedVideoAd != null) {
                    rewardedVideoAd.destroy(getActivity());
                    rewardedVideoAd = null;
                }
            }

            @Override
            public void onRewardedVideoStarted() {
                Logger.debug(logTag, "onRewardedVideoStarted");
                logAdAction("Admob", "onRewardedVideoStarted");
            }
        });
        if (!rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.loadAd(new AdConfig().getRewardedVideoId(getActivity()), buildAdRequest());
        }

    }

    /**
     * When offline, it shows the connection alert and stops. When online, it builds a plain-text
     * ACTION_SEND to the support address, with a subject naming the app. If any matching
     * activity's package ends in .gm or its class name contains gmail, the intent targets that
     * activity directly, and the last such match in query order wins. With no match, the system
     * resolves the intent as usual.
     */
    public void sendFeedback() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {

                permissionHelper.showAlertDialog(getActivity(),
                        getString(R.string.title_connection),
                        getString(R.string.msg_connection_not_available),
                        false);

                return;
            }
            logFacebookContentView(getString(R.string.btn_feedback));
            String app_detail = "Feedback for " + AppActions.APP_LABEL + " "
                    + getString(R.string.app_name) + " downloaded from ";
            app_detail += "Google Play Store";

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_address)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, app_detail);

            final List<ResolveInfo> matches = getPackageManager().queryIntentActivities(emailIntent, 0);
            ResolveInfo best = null;
            for (final ResolveInfo info : matches)
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                    best = info;
            if (best != null) {
                emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            }

            // Request code 108 has no branch in onActivityResult, so whatever comes back is
            // ignored.
            startActivityForResult(emailIntent, 108);

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Permission comes first. A grant comes back through onRequestPermissionsResult with
     * PERMISSION_GALLERY and calls this method again, which then opens the picker.
     */
    public void onGalleryClicked() {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.PERMISSION_GALLERY);
        } else {
            openImagePicker();
        }
    }

    /**
     * Album results come back as REQUEST_ALBUM and add to the rate counter in onActivityResult.
     */
    public void openAlbum() {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.PERMISSION_ALBUM);
        } else {
            try {
                processDirectAd(() ->
                        startActivityForResult(new Intent(getActivity(), AlbumActivity.class), RequestCodes.REQUEST_ALBUM));
            } catch (Exception e) {
                Logger.error(e);
            }

        }
    }

    /**
     * A tap shows the rate dialog at once, whatever rateus_count holds, but only while online.
     * Showing the dialog resets the count to 0.
     */
    public void onRateClicked() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {

                permissionHelper.showAlertDialog(getActivity(),
                        getString(R.string.title_connection),
                        getString(R.string.msg_connection_not_available),
                        false);

                return;
            }
            showRateUsDialog();

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * This is the one tile action that needs no storage permission and no network check before
     * going through processDirectAd.
     */
    public void openSettings() {
        try {
            processDirectAd(() ->
                            startActivityForResult(new Intent(getActivity(), SettingActivity.class), 108));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When offline, it shows the connection alert and stops. When online, it logs the content view
     * and hands sharing to AppActions.
     */
    public void shareApp() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {

                permissionHelper.showAlertDialog(getActivity(),
                        getString(R.string.title_connection),
                        getString(R.string.msg_connection_not_available),
                        false);

                return;
            }
            logFacebookContentView(getString(R.string.btn_share_app));
            AppActions.shareApp(getActivity());
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Exit takes two steps. A press while ExitGuard.canExit is false starts a 3000 ms window and
     * shows the exit toast. A press that finds canExit true logs deactivation, sets RESULT_OK and
     * finishes through normal back handling.
     */
    @Override
    public void onBackPressed() {
        if (ExitGuard.canExit()) {
            logAppDeactivated();
            setResult(RESULT_OK);
            super.onBackPressed();
        } else {
            ExitGuard.startTimer(3000);
            Toast.makeText(getActivity(), getString(R.string.exit_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same selection as openIdeasGallery, but reads shayari_sub_category. More than one
     * entry opens ShayariCategoryActivity, and exactly one opens ShayariListActivity with that
     * entry's id as category_id. Otherwise ShayariListActivity opens without a category. Every
     * path sets is_select false and uses 888, whose result sends shayari_path to the editor.
     */
    public void openShayariIdeas() {

        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.PERMISSION_SHAYARI);
        } else {
            if (AppUtils.getString(getActivity(), "meta_data", "").length() != 0) {
                String meta_data = AppUtils.getString(getActivity(), "meta_data", "");
                Logger.debug(logTag, "meta_data:" + meta_data);
                JSONArray shayari_sub_category_array = null;
                int data_count = 0;
                try {
                    JSONObject metaJsonObject = new JSONObject(meta_data);
                    if (!metaJsonObject.isNull("shayari_sub_category")) {
                        shayari_sub_category_array = metaJsonObject.getJSONArray("shayari_sub_category");
                        if (shayari_sub_category_array != null) {
                            data_count = shayari_sub_category_array.length();
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
                if (data_count > 1) {
                    // Only when there's More than 1 subcategory then open Shayari Category Screen.
                    processDirectAd(() ->
                    {
                        Intent intent =
                                new Intent(getActivity(), ShayariCategoryActivity.class);
                        intent.putExtra("is_select", false);
                        startActivityForResult(intent, 888);
                    });
                } else if (data_count == 1) {
                    // Only when there's Only 1 subcategory then open Shayari List Screen.
                    final JSONArray shayari_sub_category_array_safe = shayari_sub_category_array;

                    // Uses the final copy, because the original local is reassigned and cannot be
                    // captured by the lambda.
                    processDirectAd(() ->
                    {
                        Intent intent = new Intent(getActivity(), ShayariListActivity.class);
                        try {
                            JSONObject data = shayari_sub_category_array_safe.getJSONObject(0);
                            // The single-entry key here is id, while the ideas flow reads
                            // category_id. The extra name passed on is category_id in both flows.
                            if (!data.isNull("id")) {
                                intent.putExtra("category_id", data.getString("id"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("is_select", false);
                        startActivityForResult(intent, 888);
                    });

                } else {
                    processDirectAd(() ->
                    {
                        Intent intent = new Intent(getActivity(), ShayariListActivity.class);
                        intent.putExtra("is_select", false);
                        startActivityForResult(intent, 888);
                    });
                }
            } else {
                processDirectAd(() ->
                        {
                            Intent intent = new Intent(getActivity(), ShayariListActivity.class);
                            intent.putExtra("is_select", false);
                            startActivityForResult(intent, 888);
                        }
                );
            }
        }

    }

    /**
     * Replaces any tracked dialog with a rate prompt. Rate stores -1, which stops later automatic
     * checks, then opens the store through AppActions. Remind later, dismissal and cancel store 0
     * unless the value is already -1. The count then restarts, and the next prompt comes after
     * three more counted returns.
     */
    public void showRateUsDialog() {
        try {

            dismissAlertDialog();

            // Reset before building, so even if showing throws, the counter restarts at 0 instead
            // of prompting again on every return.
            AppUtils.putInt(getActivity(), "rateus_count", 0);
            // Setting Dialog Title
            String TITLE = String.format(
                    getString(R.string.title_rate_us),
                    "" + getString(R.string.app_name));
            String MESSAGE = String.format(
                    getString(R.string.msg_rate_us_desc),
                    "" + getString(R.string.app_name));

            // Building Alert Dialog Builder
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(TITLE);
            builder.setMessage(MESSAGE);

            builder.setCancelable(true);
            // On pressing Rate Now button
            builder.setPositiveButton(R.string.btn_rate_us, (dialog, which) -> {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    logFacebookContentView(getString(R.string.btn_rate_us));
                    AppUtils.putInt(getActivity(), "rateus_count", -1);
                    AppActions.rateApp(getActivity());
                } catch (Exception e) {
                    Logger.error(e);
                }
            });
            // On pressing Remind Later button
            builder.setNegativeButton(R.string.btn_remind_later, (dialog, which) -> {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    logFacebookContentView(getString(R.string.btn_remind_later));

                    AppUtils.putInt(getActivity(), "rateus_count", 0);
                } catch (Exception e) {
                    Logger.error(e);
                }
            });

            // Both listeners leave -1 alone, so closing the dialog after Rate cannot undo the rate
            // choice.
            builder.setOnDismissListener(dialog -> {
                if (AppUtils.getInt(getActivity(), "rateus_count", 0) != -1) {
                    AppUtils.putInt(getActivity(), "rateus_count", 0);
                }
            });
            builder.setOnCancelListener(dialog -> {
                if (AppUtils.getInt(getActivity(), "rateus_count", 0) != -1) {
                    AppUtils.putInt(getActivity(), "rateus_count", 0);
                }
            });

            // Showing Alert Dialog
            currentAlertDialog = builder.create();
            currentAlertDialog.show();

            // Button colours are set after show, because the dialog's buttons are only available
            // once it has been shown.
            currentAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    ContextCompat.getColor(getActivity(), R.color.bg_theme_system));
            currentAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                    ContextCompat.getColor(getActivity(), R.color.txt_light_gray));

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * The message shows the sum of the _temp and base interval preferences in whole minutes. For
     * example, 600000 + 600000 ms shows as 20. Watch now shows an ad that is already loaded, or
     * else starts loadRewardedVideo, which shows the ad once it loads. Cancel only closes the
     * dialog.
     */
    public void showWatchVideoDialog() {
        try {

            dismissAlertDialog();

            long total_send_google_rewarded_video_ad_impressions_interval =
                    AppUtils.getLong(getActivity(), "rewarded_video_ad_impressions_interval_temp", 0L)
                            + AppUtils.getLong(getActivity(), "rewarded_video_ad_impressions_interval", 0L);

            // toMinutes truncates, so 90000 ms shows as 1 and anything under 60000 shows as 0.
            long total_min = TimeUnit.MILLISECONDS.toMinutes(total_send_google_rewarded_video_ad_impressions_interval);

            String MESSAGE = String.format(
                    getString(R.string.msg_view_video_desc),
                    "" + total_min);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            // FROM_HTML_MODE_LEGACY needs API 24 (N). Older versions use the one-argument
            // fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dialogBuilder.setMessage(Html.fromHtml(MESSAGE, Html.FROM_HTML_MODE_LEGACY));
            } else
                dialogBuilder.setMessage(Html.fromHtml(MESSAGE));

            dialogBuilder.setCancelable(true);
            dialogBuilder.setPositiveButton(R.string.btn_watch_now, (dialog, which) -> {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (isRewardedVideoLoaded()) {
                        rewardedVideoAd.show();
                    } else {
                        loadRewardedVideo();
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            });
            dialogBuilder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            });

            currentAlertDialog = dialogBuilder.create();
            currentAlertDialog.show();

            currentAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    ContextCompat.getColor(getActivity(), R.color.bg_theme_system));
            currentAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                    ContextCompat.getColor(getActivity(), R.color.txt_light_gray));

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Opens the editor with an image path through processDirectAd with code 9824. When the editor
     * returns, the rate check is scheduled.
     */
    private void openEditorWithImage(final String image_path) {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.PERMISSION_EDITOR);
        } else {
            try {
                processDirectAd(() ->
                {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("image_path", image_path);
                    startActivityForResult(intent, 9824);
                });
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Works like openEditorWithImage, but passes shayari_path so the editor opens with text.
     */
    private void openEditorWithShayari(final String shayari_path) {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.PERMISSION_EDITOR);
        } else {
            try {
                processDirectAd(() ->
                {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("shayari_path", shayari_path);
                    startActivityForResult(intent, 9824);
                });
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Applies the theme before setContentView and caps ad content rating before
     * MobileAds.initialize. It then clears stale caches, sets up the tiles and the more-apps
     * strip, and finally chooses between the cached app data and a fetch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.apply(SplashActivity.this);
        setContentView(R.layout.activity_splash);
        setActivity(SplashActivity.this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        logAppActivated();

        // Set before initialize, so later ad requests carry the T content-rating ceiling.
        RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration().toBuilder().setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_T).build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        MobileAds.initialize(getActivity(), initializationStatus -> {
            String status = initializationStatus.getAdapterStatusMap().keySet().toString();
            Logger.debug(logTag, "initializationStatus:" + status);
        });
        // A notify_open extra is only logged and reported as a content view. It does not change
        // which screen opens.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("notify_open")) {
            String notify_open = getIntent().getExtras().getString("notify_open");
            Logger.debug(logTag, "notify_open::" + notify_open);
            logFacebookContentView("notify_open");
        }

        clearOldDataIfNeeded();

        // This must run before the adapter below is created, because the adapter receives
        // imageLoader.
        initImageLoader();

        imgGallery = (ImageView) findViewById(R.id.img_gallery);
        imgShayariGallery = (ImageView) findViewById(R.id.img_shayari_gallery);
        // Hidden from the start, yet it keeps its click listener like the other tiles.
        imgShayariGallery.setVisibility(View.GONE);
        imgShayariGallery.setOnClickListener(onItemClickListener);

        imgMyWork = (ImageView) findViewById(R.id.img_my_work);
        imgMyIdeas = (ImageView) findViewById(R.id.img_my_ideas);

        imgText = (ImageView) findViewById(R.id.img_text);

        imgRate = (ImageView) findViewById(R.id.img_rate);
        imgShare = (ImageView) findViewById(R.id.img_share);
        imgFeedback = (ImageView) findViewById(R.id.img_feedback);
        imgSettings = (ImageView) findViewById(R.id.img_settings);

        imgVideoAds = (ImageView) findViewById(R.id.img_video_ads);

        imgText.setOnClickListener(onItemClickListener);
        imgGallery.setOnClickListener(onItemClickListener);
        imgMyWork.setOnClickListener(onItemClickListener);
        imgMyIdeas.setOnClickListener(onItemClickListener);
        imgRate.setOnClickListener(onItemClickListener);
        imgShare.setOnClickListener(onItemClickListener);
        imgFeedback.setOnClickListener(onItemClickListener);
        imgSettings.setOnClickListener(onItemClickListener);
        imgVideoAds.setOnClickListener(onItemClickListener);

        moreAppsList = (RecyclerView) findViewById(R.id.list_more_apps);
        // A horizontal strip in normal order. Its data arrives later through applyAppData.
        moreAppsList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        moreAppsAdapter = new MoreAppsAdapter(imageLoader);
        moreAppsList.setAdapter(moreAppsAdapter);

        // Each tap needs the network. An installed package is opened directly, otherwise its store
        // page is opened.
        moreAppsAdapter.setOnItemClickListener(data -> {
            if (data != null) {
                if (!AppUtils.isNetworkAvailable(getActivity())) {
                    permissionHelper.showAlertDialog(
                            getActivity(),
                            getString(R.string.title_connection),
                            getString(R.string.msg_connection_not_available),
                            false);
                    return;
                }
                logFacebookContentView(data.package_name);
                if (AppUtils.isAppInstalled(getActivity(), data.package_name)) {
                    AppActions.openApp(getActivity(), data.package_name);
                } else {
                    AppActions.openStorePage(getActivity(),
                            data.package_name);
                }
            }
        });

        TextView txt_privacy_policy = (TextView) findViewById(R.id.txt_privacy_policy);
        try {
            String privacy_policy = getString(R.string.privacy_policy);
            SpannableString content = new SpannableString(privacy_policy);
            // The UnderlineSpan covers the whole string, from 0 to its length.
            content.setSpan(new UnderlineSpan(), 0, privacy_policy.length(), 0);
            txt_privacy_policy.setText(content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Opens the policy URL in WebViewActivity. Code 108 has no branch in onActivityResult.
        txt_privacy_policy.setOnClickListener(v -> {
            try {
                final Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("web_url", getString(R.string.privacy_policy_url));
                startActivityForResult(intent, 108);
            } catch (Exception e) {
                Logger.error(e);
            }
        });

        // The cache is considered only when both a stored response and a stored FCM token exist.
        // Otherwise a fetch is posted after 100 ms.
        if (AppUtils.getString(getActivity(), "last_responce_data", "").length() != 0
                && AppUtils.getString(getActivity(), RequestCodes.FCM_TOKEN_KEY, "").length() != 0) {

            String last_responce_update_date = AppUtils.getString(getActivity(), "last_responce_update_date", "0");
            String current_update_date = "" + System.currentTimeMillis();
            long hour_different = AppUtils.getTimeDifference(last_responce_update_date, current_update_date);

            Logger.debug(logTag, "last_update:" + last_responce_update_date);
            Logger.debug(logTag, "current_update:" + current_update_date);
            Logger.debug(logTag, "hour_different:" + hour_different);

            // The cached response is applied when getTimeDifference is above 0 and below
            // last_update_data_interval (default 3600000). A difference of zero or less, or one at
            // or past the interval, posts a fetch instead. A missing stamp is read as "0".
            if (hour_different < AppUtils.getLong(getActivity(), "last_update_data_interval", 3600000L)
                    && hour_different > 0) {
                applyAppData(false);
            } else {
                handler.removeCallbacks(fetchDataRunnable);
                handler.postDelayed(fetchDataRunnable, 100);
            }
        } else {
            handler.removeCallbacks(fetchDataRunnable);
            handler.postDelayed(fetchDataRunnable, 100);
        }
    }

    /**
     * Removes its own pending copies, then looks up the FCM token when online, and that lookup
     * leads to the app-data request. When offline, it applies the cached response if there is one,
     * or shows the connection alert with the last flag set to true.
     */
    Runnable fetchDataRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(fetchDataRunnable);
            Logger.debug(logTag,
                    "FCM PackageName: " + getPackageName() + "\n" +
                            "Token : " + AppUtils.getString(getActivity(), RequestCodes.FCM_TOKEN_KEY, ""));
            if (AppUtils.isNetworkAvailable(getActivity())) {
                fetchFcmToken();
            } else {
                if (AppUtils.getString(getActivity(), "last_responce_data", "").length() != 0) {
                    applyAppData(false);
                } else {
                    permissionHelper.showAlertDialog(
                            getActivity(),
                            getString(R.string.title_connection),
                            getString(R.string.msg_connection_not_available),
                            true);
                }
            }
        }
    };
    /**
     * isFcmTokenTried allows one retry of the token lookup. isTokenSent makes the app-data request
     * go out only once per activity, even though the lookup can run twice.
     */
    boolean isFcmTokenTried = false;
    boolean isTokenSent = false;

    /**
     * On completion, a non-empty token is stored and marks the lookup as tried. If nothing was
     * stored and no retry has happened yet, fetchDataRunnable is posted again after 2000 ms. The
     * first completion always sends fetchAppData. For example, a failed first lookup sends at once
     * with the stored token or an empty one, and the retry only stores the token.
     */
    private void fetchFcmToken() {

        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Exception exception = task.getException();
                if (exception != null) {
                    exception.printStackTrace();
                }
                Logger.debug(logTag, "getInstanceId failed");
            } else {
                InstanceIdResult result = task.getResult();
                if (result != null) {
                    String fcm_reg_id = result.getToken();
                    if (fcm_reg_id.length() != 0) {
                        AppUtils.putString(getActivity(), RequestCodes.FCM_TOKEN_KEY, fcm_reg_id);
                        Logger.debug(logTag,
                                "FCM PackageName: " + getPackageName() + "\n" +
                                        "Token : " + AppUtils.getString(getActivity(), RequestCodes.FCM_TOKEN_KEY, ""));
                        isFcmTokenTried = true;
                    }
                }
            }

            try {
                if (!isFcmTokenTried) {
                    Log.e(logTag, "RegID not find.");

                    isFcmTokenTried = true;
                    handler.removeCallbacks(fetchDataRunnable);
                    handler.postDelayed(fetchDataRunnable, 2000);

                } else {
                    Log.e(logTag, "RegID try completed.");
                }

                if (!isTokenSent) {
                    isTokenSent = true;
                    // Reads the preference, not the result, so a token saved on an earlier launch
                    // is still used when this lookup failed.
                    fetchAppData(AppUtils.getString(getActivity(), RequestCodes.FCM_TOKEN_KEY, ""));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * When online, it cancels any request from the previous client and creates a new
     * AsyncHttpClient (fixNoHttpResponseException off, ports 80 and 443) configured by AppUtils.
     * It then posts the ApiRequests parameters to the app-data URL with a handler that keeps the
     * token. When offline, it shows the connection alert only if nothing is cached.
     */
    public void fetchAppData(final String token) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {

                RequestParams params = ApiRequests.buildParams(getActivity());

                if (httpClient != null) {
                    httpClient.cancelRequests(getActivity(), true);
                }
                // A new client for each call. The old client's requests were cancelled just above,
                // so only the latest request delivers a response.
                httpClient = new AsyncHttpClient(false, 80, 443);
                AppUtils.configureHttpClient(getActivity(), httpClient, false);

                httpClient.post(getActivity(),
                        ApiRequests.getAppDataUrl(),
                        params,
                        new AppDataResponseHandler(token));
            } catch (Exception e) {
                Logger.error(e);
            }
        } else {
            if (AppUtils.getString(getActivity(), "last_responce_data", "").length() == 0) {
                permissionHelper.showAlertDialog(
                        getActivity(),
                        getString(R.string.title_connection),
                        getString(R.string.msg_connection_not_available),
                        true);
            }
        }
    }

    /**
     * Handles the app-data response. The progress dialog appears only when there is no cached body
     * to fall back on. A success with statuscode 1 saves the body and applies it as new. A failure
     * or an empty body applies the cached body if one exists.
     */
    private class AppDataResponseHandler extends AsyncHttpResponseHandler {
        /**
         * Decides in onSuccess whether the update date is stamped.
         */
        private String token;

        AppDataResponseHandler(String token_string) {
            super();
            token = token_string;
        }

        @Override
        public void onFailure(int statuscode, Header[] headers, byte[] res, Throwable error) {
            Logger.debug(logTag, "error:" + error.getMessage());

            showProgressDialog(false);

            if (AppUtils.getString(getActivity(), "last_responce_data", "").length() != 0) {
                applyAppData(false);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();

            // Runs after both success and failure, so the progress dialog never stays up once the
            // request ends.
            showProgressDialog(false);
        }

        @Override
        public void onStart() {
            super.onStart();

            if (AppUtils.getString(getActivity(), "last_responce_data", "").length() == 0) {
                showProgressDialog(true);
            }
        }

        @Override
        public void onSuccess(int statuscode, Header[] headers, byte[] res) {
            try {
                // Decodes the raw bytes as UTF-8 before Gson parses them into ResponseApp.
                String responseBody = new String(res, "UTF-8");
                if (responseBody.length() > 0) {
                    Logger.debug(logTag, "UpdateAppData response:" + responseBody);
                    Type type = new TypeToken<ResponseApp>() {
                    }.getType();
                    ResponseApp appDataResponse = new Gson().fromJson(responseBody, type);
                    // Only statuscode 1 counts. Any other result, including a null parse, leaves
                    // the cache untouched and applies nothing.
                    if (appDataResponse != null && appDataResponse.statuscode == 1) {
                        // The date is stamped only when a token was sent. Without a token the body
                        // is still cached, but last_responce_update_date keeps its old value.
                        if (token != null && token.length() != 0) {
                            Log.e(logTag, "UpdateAppData Try Complete With Fcm Token");
                            AppUtils.putString(getActivity(),
                                    "last_responce_update_date",
                                    ""
                                            + System.currentTimeMillis());
                        } else {
                            Log.e(logTag, "UpdateAppData Try Complete Without Fcm Token");
                        }
                        AppUtils.putString(getActivity(), "last_responce_data", responseBody);
                        applyAppData(true);
                    }
                } else {
                    if (AppUtils.getString(getActivity(), "last_responce_data", "").length() != 0) {
                        applyAppData(false);
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * With true, it builds the dialog once (no title, transparent window, not cancellable, loading
     * text, ProgressDrawable spinner) and shows it if hidden. With false, it cancels and hides the
     * dialog but keeps the object for reuse. Errors on either path are only logged.
     */
    private void showProgressDialog(boolean show) {
        if (show) {
            try {

                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);

                    Window dialogWindow = progressDialog.getWindow();
                    if (dialogWindow != null) {
                        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        TextView txtMessage = (TextView) dialogWindow.findViewById(R.id.txt_message);
                        txtMessage.setText(getString(R.string.loading));

                        ProgressBar progressBar = (ProgressBar) dialogWindow.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        } else {
            try {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * isNewResponse true means a freshly saved body, which goes through setAppResponse and
     * setAddIdsDataResponse. False reuses the cached body through setAddDataResponse. Both then
     * load meta data, reset the ad counters and mark the data loaded before the UI is refreshed.
     */
    public void applyAppData(final boolean isNewResponse) {
        try {
            Logger.debug(logTag, "parseResponceAppData:" + isNewResponse);
            if (isNewResponse) {
                AdConfigManager.setAppResponse(getActivity());
                AdConfigManager.setAddIdsDataResponse(getActivity());
            } else {
                AdConfigManager.setAddDataResponse(getActivity());
            }
            AdConfigManager.setMetaDataResponse(getActivity());

            AdConfigManager.resetAdErrorCounts(getActivity());
            AdConfigManager.resetBannerLoadingCount(getActivity());
            AdConfigManager.resetNativeBannerLoadingCount(getActivity());
            AdConfigManager.resetInterstitialLoadingCount(getActivity());

            AppUtils.setDataLoaded(true, getActivity());

            // The list is cleared and refilled on each call, so applying twice does not duplicate
            // entries.
            moreAppDataList.clear();
            moreAppDataList.addAll(AdConfigManager.getMoreAppsList(getActivity()));

            if (moreAppDataList.size() > 0) {
                Logger.debug(logTag, "moreAppDataArrayList:" + moreAppDataList.size());
                moreAppsAdapter.setData(moreAppDataList);
                moreAppsList.setVisibility(View.VISIBLE);
            } else {
                moreAppsAdapter.setData(moreAppDataList);
                // INVISIBLE keeps the strip's layout space even when it has no apps.
                moreAppsList.setVisibility(View.INVISIBLE);
            }

            // An available update stops the pending rate and fetch runnables, so neither appears
            // over the update dialog.
            if (AdConfigManager.isUpdateAvailable(getActivity())) {
                handler.removeCallbacks(rateUsCheckRunnable);
                handler.removeCallbacks(fetchDataRunnable);
                permissionHelper.showUpdateDialog(getActivity());
            }

            // The video tile shows only when all of these hold: online,
            // check_google_rewarded_video_ad true, a rewarded unit id set, and add_data (default
            // 1) neither 3 nor 0. Every other case hides it.
            if (AppUtils.isNetworkAvailable(getActivity())) {
                if (AppUtils.getBoolean(getActivity(), "check_google_rewarded_video_ad", false)) {

                    if (new AdConfig().getRewardedVideoId(getActivity()).length() != 0
                            && AppUtils.getInt(getActivity(), "add_data", 1) != 3
                            && AppUtils.getInt(getActivity(), "add_data", 1) != 0) {
                        imgVideoAds.setVisibility(View.VISIBLE);
                    } else {
                        imgVideoAds.setVisibility(View.GONE);
                    }

                } else {
                    imgVideoAds.setVisibility(View.GONE);
                }
            } else {
                imgVideoAds.setVisibility(View.GONE);
            }

            // Runs last, after the ad configuration above has been stored.
            loadNativeBannerAd();

            checkProcessAdWithDelay();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void onDestroy() {

        try {
            // Pending runnables are removed and the app-data request cancelled first so none run
            // against a destroyed activity. The rewarded ad is then released.
            handler.removeCallbacks(rateUsCheckRunnable);
            handler.removeCallbacks(fetchDataRunnable);
            if (httpClient != null) {
                httpClient.cancelRequests(getActivity(), true);
            }

            showProgressDialog(false);

            dismissAlertDialog();
            if (rewardedVideoAd != null) {
                rewardedVideoAd.destroy(SplashActivity.this);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        // List cleanup sits in its own try, so a failure above still lets it run and
        // super.onDestroy is reached either way.
        try {
            moreAppDataList.clear();
            moreAppsAdapter.clearData();
            moreAppsList.removeAllViewsInLayout();
            moreAppsList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Pausing here and resuming in onResume follow the rewarded ad's lifecycle calls.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(SplashActivity.this);
        }
    }

    /**
     * Each listed code re-enters the action that asked for permission, and that action checks
     * permission again. grantResults is not read; only the current permission state counts. A
     * denial or any other code does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RequestCodes.PERMISSION_ALBUM) {
            if (hasStoragePermission()) {
                openAlbum();
            }
        } else if (requestCode == RequestCodes.PERMISSION_IDEAS) {
            if (hasStoragePermission()) {
                openIdeasGallery();
            }
        } else if (requestCode == RequestCodes.PERMISSION_SHAYARI) {
            if (hasStoragePermission()) {
                openShayariIdeas();
            }
        } else if (requestCode == RequestCodes.PERMISSION_GALLERY) {
            if (hasStoragePermission()) {
                onGalleryClicked();
            }
        } else if (requestCode == RequestCodes.PERMISSION_SHAYARI_GALLERY) {
            if (hasStoragePermission()) {
                openShayariGallery();
            }
        }

    }

    /**
     * Resumes the rewarded ad only if one exists; the field is null before the first load and
     * after a completed video.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(SplashActivity.this);
        }
    }

    /**
     * Backing list for the more-apps strip. applyAppData fills it and hands it to the adapter, and
     * onDestroy clears it.
     */
    private ArrayList<MoreAppData> moreAppDataList = new ArrayList<>();
}
