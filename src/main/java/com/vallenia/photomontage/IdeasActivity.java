/*
 * Shows one gallery image full screen with pinch zoom, lets the user step through the
 * application's gallery list, and saves, deletes, shares or sets the image. Clicks arrive at a
 * single listener that first requires storage permission, then either moves the position index or
 * calls shareImage with a numeric share type. If the image has no saved copy, shareImage downloads
 * it through the image loader, SaveImageTask writes the bitmap to disk off the main thread, and
 * finishDownload hands the saved path to shareFile, which scans the file and fires the matching
 * intent. currentImage and position are the shared state every step reads, and the download button
 * icon follows whether currentImage has a saved copy.
 */
package com.vallenia.photomontage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.app.diwaligreetingcardmaker.R;
import com.vallenia.photomontage.ads.AppActions;
import com.vallenia.photomontage.ads.AppUtils;
import com.vallenia.photomontage.ads.Logger;
import com.vallenia.photomontage.ads.RequestCodes;
import com.vallenia.photomontage.config.ApiRequests;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.vallenia.photomontage.progress.ProgressDrawable;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;
import java.util.ArrayList;

public class IdeasActivity extends LocalBaseActivity {

    /**
     * Shared loader instance, used both to display the resized preview and to fetch the full image
     * for saving; its caches are cleared for a URL before a download and for a file path after a
     * delete.
     */
    private ImageLoader imageLoader;

    private ImageView imageView;
    /**
     * Adds pinch zoom to imageView; after each image finishes loading it is reset to its minimum
     * scale, so every new image starts zoomed out.
     */
    private PhotoViewAttacher zoomAttacher;
    private ProgressBar progressBar;
    /**
     * Its icon doubles as a state indicator: download when the current image has no saved copy,
     * delete when it has one; updateDownloadButton keeps it in step.
     */
    private ImageView downloadButton;


    /**
     * Index into ideas of the image on screen; seeded from the "image_position" extra and changed
     * only by the two arrow buttons.
     */
    private int position;
    /**
     * Image every button acts on; it comes either from the "image_data" extra or from ideas, and
     * click handling stops early while it is null.
     */
    private ImageData currentImage;
    /**
     * Created lazily on first use and then kept for reuse; shown while a full-size download and
     * save are running.
     */
    private Dialog progressDialog;

    private String tag = IdeasActivity.class.getSimpleName();


    /**
     * Set when the launching intent carries "notify_open"; it changes what the back button does.
     */
    boolean fromNotification = false;

    /**
     * Holds the delete confirmation so a new one can replace it and onDestroy can close it.
     */
    private AlertDialog alertDialog;
    /**
     * Local copy of the application's gallery list; position indexes into it.
     */
    private ArrayList<ImageData> ideas = new ArrayList<>();

    /**
     * One listener serves every button; v.getId() picks the action.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            boolean isPermissionPending = false;

            // Every button, arrows included, is gated on storage permission: when it is missing,
            // the request is started and this click is dropped, so the user has to tap again after
            // granting.
            if (!hasStoragePermission()) {
                isPermissionPending = true;
                requestStoragePermission(RequestCodes.STORAGE_PERMISSION);
            }

            if (isPermissionPending) {
                return;
            }

            // Guards all the actions below, since each one reads currentImage.
            if (currentImage == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.img_edit_image:
                    try {
                        // The edit action hands back the value from getImageUrl, the same value
                        // downloadImage loads from, under "image_path", then closes this screen.
                        String sdcardPath = ApiRequests.getImageUrl(currentImage);
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("image_path", sdcardPath);
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    } catch (Exception ex) {
                        Logger.error(ex);
                    }
                    break;
                case R.id.img_left_arrow:

                    // The left arrow moves forward to the next index and stops at the last entry;
                    // with 5 ideas and position 4 nothing happens, because 4 is not below 5 - 1.
                    if (ideas.size() != 0 && position < ideas.size() - 1) {

                        position = position + 1;
                        showImageAtPosition();
                    }

                    break;
                case R.id.img_right_arrow:
                    // The right arrow moves back one index and stops at 0.
                    if (position > 0) {

                        position = position - 1;
                        showImageAtPosition();
                    }
                    break;
                case R.id.img_set_image_as:
                    // Share type 1 saves the image first if needed, then offers it through a "Set
                    // as:" chooser built from ACTION_ATTACH_DATA.
                    logEvent("share_action", "button_click", "set_as_wallpaper");
                    shareImage(currentImage, 1);
                    break;
                case R.id.img_share:
                    // Share type 2 uses an empty target, which opens the generic share chooser.
                    logEvent("share_action", "button_click", "default_share");
                    shareImage(currentImage, 2);
                    break;
                case R.id.img_download:
                    // An already saved image offers deletion instead of download
                    if (AppUtils.isImageSaved(getActivity(), currentImage)) {
                        showDeleteDialog(currentImage);
                    } else {
                        // Share type 0 matches no share branch, so after the download
                        // finishDownload only shows the downloaded message.
                        shareImage(currentImage, 0);
                    }
                    break;
                case R.id.img_share_what_app:

                    logEvent("share_action", "button_click", "whatsapp_share");

                    // Targeted sharing pins the intent to a package, so the app is checked by
                    // package name first; when it is absent only a message is shown.
                    if (AppUtils.isAppInstalled(getActivity(), "com.whatsapp")) {
                        shareImage(currentImage, 3);
                    } else {
                        permissionHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                    }
                    break;
                case R.id.img_share_instagram:
                    logEvent("share_action", "button_click", "instagram_share");
                    if (AppUtils.isAppInstalled(getActivity(), "com.instagram.android")) {
                        shareImage(currentImage, 4);
                    } else {
                        permissionHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Pixel height requested for the on-screen preview; 720 until onCreate replaces it with the
     * screen height.
     */
    private int maxHeight = 720;

    /**
     * Clears the view's drawable and tag and cancels any pending loader task for it, so a late
     * load does not display into this view; any exception is only logged.
     */
    private void releaseImageView() {
        try {
            imageView.invalidate();
            imageView.setImageResource(0);
            imageView.setTag(null);
            imageLoader.cancelDisplayTask(imageView);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Calls dismiss only while showing, then always cancel, before dropping the reference; any
     * exception is only logged, so onDestroy carries on.
     */
    private void dismissAlertDialog() {
        try {
            if (alertDialog != null) {

                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

                alertDialog.cancel();
                alertDialog = null;
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Leaves the icon unchanged when no image is selected.
     */
    private void updateDownloadButton() {
        if (currentImage != null) {
            if (!AppUtils.isImageSaved(getActivity(), currentImage)) {
                downloadButton.setImageResource(R.drawable.image_ideas_download_selector);
            } else {
                downloadButton.setImageResource(R.drawable.image_ideas_delete_image_selector);
            }
        }
    }

    /**
     * Universal Image Loader needs init with a configuration before display or load calls work;
     * this method only fetches the process-wide instance.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    private void setupNotificationsAndLogExtras() {

        // Android 8.0 and later need a channel before notifications can be posted; creating one
        // with an id that already exists does not add a second channel.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
            }
        }

        // Log any data that came with the launching intent.
        if (getIntent().getExtras() != null) {
            // Only logs the extras; onCreate reads the values it uses again one by one.
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.debug(tag, "Key: " + key + " Value: " + value);
            }
        }
    }

    /**
     * Clears the previous picture first so it does not stay visible while the next one loads.
     */
    private void loadFullImage() {

        imageView.setImageResource(0);
        imageView.setImageBitmap(null);

        if (currentImage != null) {

            Logger.info(tag, "required_height:" + maxHeight);
            // Requests a copy sized to maxHeight rather than the full image; the listener drives
            // the inline progress bar and resets zoom.
            imageLoader.displayImage(ApiRequests.getResizedImageUrl(currentImage, maxHeight), imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    try {
                        showProgressBar(false);
                        // update makes the attacher measure the new drawable, and setting the
                        // minimum scale then discards any zoom left from the previous image.
                        zoomAttacher.update();
                        zoomAttacher.setScale(zoomAttacher.getMinimumScale());
                    } catch (Exception ex) {
                        Logger.error(ex);
                    }

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    try {
                        showProgressBar(false);
                    } catch (Exception ex) {
                        Logger.error(ex);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    try {

                        showProgressBar(false);
                        // A failure is only reported: the view stays empty but currentImage is
                        // unchanged, so the share buttons still act on it.
                        permissionHelper.showMessage(getActivity(), getString(R.string.msg_fail_to_load_image));
                    } catch (Exception ex) {
                        Logger.error(ex);
                    }
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    showProgressBar(true);
                }
            });

        }
    }

    /**
     * Takes the entry at position only when the list is long enough, otherwise keeps currentImage
     * as it is; with an empty list, for example, the image parsed from "image_data" stays current.
     * Then refreshes the button icon and loads the preview.
     */
    public void showImageAtPosition() {

        Logger.info(tag, "ideasListData.size():" + ideas.size());
        Logger.info(tag, "image_position:" + position);

        if (ideas.size() > position) {
            currentImage = ideas.get(position);
        }

        updateDownloadButton();
        loadFullImage();
    }

    @Override
    public void onBackPressed() {
        // When opened from a notification, back starts the splash screen with CLEAR_TOP and
        // SINGLE_TOP and closes this screen instead of using normal back handling.
        if (fromNotification) {
            Intent i = new Intent(getActivity(), SplashActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(i, 9824);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        ThemeHelper.apply(this);
        setContentView(R.layout.activity_ideas);
        setActivity(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setupNotificationsAndLogExtras();

        // Parses the JSON extra into an ImageData; showImageAtPosition below replaces it whenever
        // ideas has an entry at position.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_data")) {
            String image_data = getIntent().getExtras().getString("image_data");
            Logger.info(tag, "Image Details::" + image_data);

            currentImage = new ImageData();
            currentImage = new Gson().fromJson(image_data, ImageData.class);
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_position")) {

            position = getIntent().getExtras().getInt("image_position", 0);
            Logger.info(tag, "image_position::" + position);
        }

        // Only the key's presence matters; its string value is just logged.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("notify_open")) {
            String notify_open = getIntent().getExtras().getString("notify_open");
            Logger.info(tag, "notify_open::" + notify_open);

            fromNotification = true;
            logEvent("notify_open", "button_click", "Image Details");
        }

        Logger.info(tag, "is_from_notification::" + fromNotification);

        // The stored flag makes this content event fire just once: the first run sets it, and
        // later runs skip the block while the preference is kept.
        if (!AppUtils.getBooleanPreference(getActivity(), "fb_mobile_level_achieved", false)) {
            AppUtils.setBooleanPreference(getActivity(), "fb_mobile_level_achieved", true);
            logContentEvent("fb_mobile_level_achieved");
        }

        // Must be set before showImageAtPosition, which sizes the preview request by maxHeight.
        maxHeight = AppActions.getScreenHeight(getActivity());
        initImageLoader();

        imageView = (ImageView) findViewById(R.id.imgFullPhoto);
        zoomAttacher = new PhotoViewAttacher(imageView);
        zoomAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        progressBar = (ProgressBar) findViewById(R.id.progressBarView);
        progressBar.setVisibility(View.GONE);

        ImageView imgShare = (ImageView) findViewById(R.id.img_share);
        imgShare.setOnClickListener(clickListener);

        downloadButton = (ImageView) findViewById(R.id.img_download);
        downloadButton.setOnClickListener(clickListener);

        ImageView img_share_what_app = (ImageView) findViewById(R.id.img_share_what_app);
        img_share_what_app.setOnClickListener(clickListener);

        ImageView img_edit_image = (ImageView) findViewById(R.id.img_edit_image);
        img_edit_image.setOnClickListener(clickListener);


        ImageView img_share_instagram = (ImageView) findViewById(R.id.img_share_instagram);
        img_share_instagram.setOnClickListener(clickListener);

        ImageView img_set_image_as = (ImageView) findViewById(R.id.img_set_image_as);
        img_set_image_as.setOnClickListener(clickListener);

        ImageView img_right_arrow = (ImageView) findViewById(R.id.img_right_arrow);
        img_right_arrow.setOnClickListener(clickListener);

        ImageView img_left_arrow = (ImageView) findViewById(R.id.img_left_arrow);
        img_left_arrow.setOnClickListener(clickListener);


        // Order matters: ideas must be filled before showImageAtPosition reads it, and the views
        // and loader set up above must exist before the preview loads.
        loadIdeas(getActivity());
        showImageAtPosition();
        loadNativeBannerAd();
        checkProcessAdWithDelay();
    }

    @Override
    public void onDestroy() {
        try {
            // Releases the image view, closes the delete dialog and hides the progress dialog; any
            // exception is printed so super.onDestroy still runs.
            releaseImageView();
            dismissAlertDialog();
            showProgressDialog(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * true builds the dialog once and shows it if it is hidden; false cancels and hides it but
     * keeps the object for the next download.
     */
    private void showProgressDialog(final boolean isLoad) {

        try {
            if (isLoad) {

                if (progressDialog == null) {

                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);

                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        // Message and spinner are set only when the dialog is first built, since
                        // the same instance is reused.
                        TextView txtMessage = window.findViewById(R.id.txt_message);
                        txtMessage.setText(getString(R.string.loading));

                        ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {

                if (progressDialog != null) {
                    // A null dialog here means none was ever shown, so there is nothing to hide.
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }

        } catch (Exception ex) {
            Logger.error(ex);
        }

    }

    /**
     * Clears before adding, so calling this again replaces the list rather than appending; a
     * failure is only logged and can leave ideas unchanged or empty.
     */
    public void loadIdeas(Context context) {
        try {
            MyApplication application = (MyApplication) context.getApplicationContext();

            ideas.clear();
            ideas.addAll(application.getGalleryImages());
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * share_type codes: 0 download only, 1 set as, 2 share chooser, 3 WhatsApp, 4 Instagram, 5
     * Facebook. The network check comes first, so nothing happens offline, even for a copy already
     * on disk.
     */
    public void shareImage(ImageData photo, int share_type) {


        if (!AppUtils.isNetworkAvailable(getActivity())) {
            permissionHelper.showAlertDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }
        // A saved copy is shared straight from disk without downloading; type 0 matches no branch
        // here, and the download button never sends a saved image this way because it opens the
        // delete dialog instead.
        if (AppUtils.isImageSaved(getActivity(), photo)) {

            String path = AppUtils.getSavedImagePath(photo);

            if (path != null && path.length() > 0) {
                if (share_type == 1) {
                    shareFile(getActivity(), path, "set_wallpaper");
                } else if (share_type == 2) {
                    shareFile(getActivity(), path, "");
                } else if (share_type == 3) {
                    shareFile(getActivity(), path, "com.whatsapp");
                } else if (share_type == 4) {
                    shareFile(getActivity(), path, "com.instagram.android");
                } else if (share_type == 5) {
                    shareFile(getActivity(), path, "com.facebook.katana");
                }
            }

        } else {

            // The queue entry carries the image and share type through the asynchronous download
            // and save until finishDownload reads them.
            MyQueue queue = new MyQueue();
            queue.photo = photo;
            queue.share_type = share_type;

            try {

                String folder_name = AppUtils.getSaveFolder(getActivity(), true);
                // A missing or empty save folder ends the download quietly, with no message to the
                // user.
                if (folder_name == null || folder_name.length() == 0) {
                    return;
                }
                downloadImage(queue);
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
    }

    public void finishDownload(MyQueue queue) {

        // Looks the saved path up again from the image rather than using the path returned by the
        // save task, then refreshes the gallery with that file.
        String path = AppUtils.getSavedImagePath(queue.photo);

        if (path != null && path.length() > 0) {
            Logger.info("sdcardPath", path);

            File file = new File(path);
            AppUtils.refreshGallery(getActivity(), file);

            // Runs the share the user picked; type 0, or any other unmatched code, only reports
            // that the download succeeded.
            if (queue.share_type == 1) {
                shareFile(getActivity(), path, "set_wallpaper");
            } else if (queue.share_type == 2) {
                shareFile(getActivity(), path, "");
            } else if (queue.share_type == 3) {
                shareFile(getActivity(), path, "com.whatsapp");
            } else if (queue.share_type == 4) {
                shareFile(getActivity(), path, "com.instagram.android");
            } else if (queue.share_type == 5) {
                shareFile(getActivity(), path, "com.facebook.katana");
            } else {
                permissionHelper.showMessage(getActivity(), getString(R.string.msg_downloaded_successfully));
            }

            // Marks the result OK so the caller can tell a file was saved; a later edit action
            // replaces it with its own result intent.
            setResult(RESULT_OK);
            updateDownloadButton();
        }

    }

    public void downloadImage(final MyQueue queue) {

        String url_path = ApiRequests.getImageUrl(queue.photo);

        Logger.info(tag, "url_path:" + url_path);

        // Evicts the URL from both loader caches so the bitmap is fetched anew instead of being
        // served from a cached copy.
        MemoryCacheUtils.removeFromCache(url_path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(url_path, imageLoader.getDiskCache());

        imageLoader.loadImage(url_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The blocking progress dialog covers the fetch and the save; it is hidden on
                // cancel, on failure, on a null bitmap, or by SaveImageTask once the write ends.
                showProgressDialog(true);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showProgressDialog(false);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showProgressDialog(false);
                permissionHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    // Writing the file happens off the main thread in SaveImageTask, and the
                    // dialog stays up until that task finishes.
                    new SaveImageTask(queue, loadedImage).execute();
                } else {
                    showProgressDialog(false);
                    permissionHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
                }
            }
        });

    }

    @SuppressLint("StaticFieldLeak")
    private class SaveImageTask extends AsyncTask<String, Void, String> {
        /**
         * Full-quality JPEG settings, passed unchanged to AppUtils.saveBitmap.
         */
        private int quality = 100;
        private String format = "jpg";

        private MyQueue queue;
        private Bitmap bitmap;

        private String fileName = "";

        SaveImageTask(MyQueue queue, Bitmap bitmap) {
            this.queue = queue;
            this.bitmap = bitmap;
        }

        @Override
        protected String doInBackground(String... params) {
            String path = null;

            try {
                // Name is a fixed prefix plus the image id and name; id 12 and name "lamp" give
                // "Diwali Greeting Card Maker_12_lamp".
                fileName = "Diwali Greeting Card Maker_" + queue.photo.id + "_" + queue.photo.name;
                if (bitmap == null) {
                    return path;
                }

                // A failed save leaves path null, which onPostExecute reports as a failed save.
                try {
                    path = AppUtils.saveBitmap(getActivity(), bitmap, fileName, quality, format);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                Logger.error(ex);
            }

            return path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String file_path) {
            super.onPostExecute(file_path);

            try {
                showProgressDialog(false);

                // A returned path whose file does not exist is passed to deleteImageFile and
                // reported as no image found.
                if (file_path != null && file_path.length() != 0) {
                    Logger.info(tag, "Wallpaper has been download successfully.");

                    File file = new File(file_path);
                    if (file.exists()) {
                        finishDownload(queue);

                    } else {
                        AppUtils.deleteImageFile(getActivity(), file);
                        permissionHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
                    }
                } else {

                    permissionHelper.showMessage(getActivity(), getString(R.string.msg_failed_to_save_image));
                }

            } catch (Exception ex) {
                permissionHelper.showMessage(getActivity(), getString(R.string.msg_failed_to_save_image));
                Logger.error(ex);
            }
        }
    }

    /**
     * Runs the share inside processDirectAd's callback, then has MediaScannerConnection index the
     * file to get a content URI before any intent is built; nothing happens when the path is not a
     * regular file.
     */
    public void shareFile(final Activity context, final String path, final String target) {
        try {

            processDirectAd(() -> {
                File shareFile = new File(path);

                if (shareFile.isFile()) {

                    MediaScannerConnection.scanFile(context, new String[]{shareFile.toString()}, null, (path1, uri) -> {

                        try {
                            // The scan callback is not guaranteed to run on the main thread, so
                            // building and starting the activities is posted to the UI thread.
                            context.runOnUiThread(() -> {

                                Logger.info(tag, "picUri : " + uri);

                                try {

                                    // A "set_wallpaper" target takes the "Set as:" branch; a null,
                                    // empty or package-name target takes the send branch.
                                    if (target == null || target.length() == 0 || !target.equalsIgnoreCase("set_wallpaper")) {

                                        try {
                                            // The caption is copied to the clipboard for every
                                            // non-null target except WhatsApp, including the empty
                                            // chooser target, and is also placed in EXTRA_TEXT.
                                            if (target != null && !target.equalsIgnoreCase("com.whatsapp")) {
                                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                ClipData clip = ClipData.newPlainText(context.getString(R.string.app_name), AppActions.getShareCaption(context));
                                                clipboard.setPrimaryClip(clip);
                                                permissionHelper.showMessage(context, context.getString(R.string.msg_caption_copied));
                                            }
                                        } catch (Exception ex) {
                                            Logger.error(ex);
                                        }

                                        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                        shareIntent.putExtra(Intent.EXTRA_TEXT, AppActions.getShareCaption(context));
                                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                                        shareIntent.setType("image/*");
                                        // Lets the receiving app read the scanned content URI.
                                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                        // A package target sends straight to that app, so
                                        // "com.whatsapp" skips the chooser; an empty target opens
                                        // the chooser titled "Share Image by...".
                                        if (target != null && target.length() != 0) {
                                            shareIntent.setPackage(target);
                                            context.startActivityForResult(shareIntent, RequestCodes.SHARE_IMAGE);
                                        } else {
                                            context.startActivityForResult(Intent.createChooser(shareIntent, "Share Image by..."), RequestCodes.SHARE_IMAGE);
                                        }

                                    } else {

                                        // ACTION_ATTACH_DATA with an image type lists apps that
                                        // can take the image, shown through a "Set as:" chooser.
                                        Intent picIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                                        picIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                        picIntent.setDataAndType(uri, "image/*");
                                        picIntent.putExtra("mimeType", "image/*");
                                        context.startActivityForResult(Intent.createChooser(picIntent, "Set as:"), RequestCodes.SHARE_IMAGE);
                                    }

                                } catch (Exception ex) {
                                    Logger.error(ex);
                                    try {
                                        // If building or starting the intent throws, the image is
                                        // opened with ACTION_VIEW as a fallback, and a failure of
                                        // that is only logged.
                                        Intent viewApp = new Intent();
                                        viewApp.setAction(Intent.ACTION_VIEW);
                                        viewApp.setDataAndType(uri, "image/*");
                                        context.startActivityForResult(viewApp, RequestCodes.SHARE_IMAGE);
                                    } catch (Exception e) {
                                        Logger.error(e);
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            Logger.error(ex);
                            permissionHelper.showMessage(context, context.getString(R.string.msg_fail_to_load_image));
                        }
                    });
                }
            });

        } catch (Exception ex) {
            Logger.error(ex);
            permissionHelper.showMessage(context, context.getString(R.string.msg_fail_to_load_image));
        }
    }

    /**
     * Replaces any open dialog, then asks for confirmation; confirming deletes the file, clears
     * loader cache entries keyed by its absolute path and switches the button back to download.
     */
    public void showDeleteDialog(final ImageData photo) {
        try {

            dismissAlertDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.title_image_delete);
            builder.setMessage(R.string.msg_image_delete);
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.btn_del, (dialog, id) -> {

                try {

                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    // The saved state is checked again when the button is pressed, not when the
                    // dialog opened.
                    if (AppUtils.isImageSaved(getActivity(), photo)) {

                        String filePath = AppUtils.getSavedImagePath(photo);

                        if (filePath != null && filePath.length() > 0) {

                            File file = new File(filePath);
                            AppUtils.deleteImageFile(getActivity(), file);

                            try {
                                MemoryCacheUtils.removeFromCache(file.getAbsolutePath(), imageLoader.getMemoryCache());
                                DiskCacheUtils.removeFromCache(file.getAbsolutePath(), imageLoader.getDiskCache());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        updateDownloadButton();
                    }
                } catch (Exception ex) {
                    Logger.error(ex);
                }
            });

            builder.setNegativeButton(R.string.btn_cancel, (dialog, id) -> {
                if (dialog != null) {

                    try {
                        dialog.dismiss();
                    } catch (Exception ex) {
                        Logger.error(ex);
                    }
                }
            });

            alertDialog = builder.create();
            alertDialog.show();

            // Button colours are set after show because AlertDialog creates its buttons only then;
            // getButton before show returns null.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).

                    setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system));

            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).

                    setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_light_gray));
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Toggles the inline progress bar used by the preview load, separate from the blocking dialog
     * used by downloads.
     */
    public void showProgressBar(final boolean isProgress) {
        if (isProgress) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }
}
