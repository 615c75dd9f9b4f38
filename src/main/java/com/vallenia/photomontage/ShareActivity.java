/*
 * Preview-and-share screen for one saved image whose path arrives as the image_path extra; without
 * that extra the activity finishes at once. setupViews wires the apply button and four share
 * buttons, then loads the file into the preview through the shared Universal Image Loader, showing
 * a reusable progress dialog while it decodes. Each targeted share button checks that its package
 * is installed, then calls shareImage. shareImage requires a network connection, runs
 * processDirectAd, has the media scanner index the file to get a content URI, and then starts a
 * send, set-as or view intent. Apply returns RESULT_OK, and back returns RESULT_CANCELED with the
 * path.
 */
package com.vallenia.photomontage;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.diwaligreetingcardmaker.R;
import com.vallenia.photomontage.helpers.AlertHelper;
import com.vallenia.photomontage.ads.AdCompletionCallback;
import com.vallenia.photomontage.ads.AppActions;
import com.vallenia.photomontage.ads.AppUtils;
import com.vallenia.photomontage.ads.Logger;
import com.vallenia.photomontage.ads.RequestCodes;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.vallenia.photomontage.progress.ProgressDrawable;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

public class ShareActivity extends LocalBaseActivity {
    /**
     * Path of the image to preview and share, read once in onCreate from the image_path extra.
     * setupViews and every share button use it, so it must be set before setupViews runs.
     */
    private String imagePath;
    /**
     * Shared loader instance from initImageLoader; loadImage uses it without a null check, so
     * initImageLoader has to run first.
     */
    ImageLoader imageLoader;
    private ImageView imageView;
    /**
     * Created on first use by showProgressDialog and reused for every later show and hide.
     */
    private Dialog progressDialog;
    private String tag = ShareActivity.class.getSimpleName();
    private AlertHelper alertHelper = new AlertHelper();
    /**
     * Apply finishes the activity only from the completion callback, and it attaches no result
     * data, unlike the back path.
     */
    View.OnClickListener applyClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            ShareActivity.this.processDirectAd(new AdCompletionCallback() {
                @Override
                public void onAdCompleted() {
                    // RESULT_OK is set only after processDirectAd reports completion.
                    ShareActivity.this.setResult(RESULT_OK);
                    ShareActivity.this.finish();
                }
            });
        }
    };

    private void initImageLoader() {
        try {
            this.imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void setupViews() {
        this.imageView = (ImageView) findViewById(R.id.shareImageView);
        ((ImageView) findViewById(R.id.img_applay)).setOnClickListener(this.applyClickListener);
        ((ImageView) findViewById(R.id.img_share_facebook)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ShareActivity.this.logEvent("share_action", "button_click", "facebook_share");
                // Each targeted share checks that its package is installed and otherwise shows a
                // message without calling shareImage; the next two buttons follow the same
                // pattern.
                if (AppUtils.isAppInstalled(ShareActivity.this.getActivity(), "com.facebook.katana")) {
                    ShareActivity.this.shareImage(ShareActivity.this.getActivity(), ShareActivity.this.imagePath, "com.facebook.katana");
                    return;
                }
                ShareActivity.this.alertHelper.showMessage(ShareActivity.this.getActivity(), ShareActivity.this.getString(R.string.msg_install_application_first));
            }
        });
        ((ImageView) findViewById(R.id.img_share_whats_app)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ShareActivity.this.logEvent("share_action", "button_click", "whatsapp_share");
                if (AppUtils.isAppInstalled(ShareActivity.this.getActivity(), "com.whatsapp")) {
                    ShareActivity.this.shareImage(ShareActivity.this.getActivity(), ShareActivity.this.imagePath, "com.whatsapp");
                    return;
                }
                ShareActivity.this.alertHelper.showMessage(ShareActivity.this.getActivity(), ShareActivity.this.getString(R.string.msg_install_application_first));
            }
        });
        ((ImageView) findViewById(R.id.img_share_instgram)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ShareActivity.this.logEvent("share_action", "button_click", "instagram_share");
                if (AppUtils.isAppInstalled(ShareActivity.this.getActivity(), "com.instagram.android")) {
                    ShareActivity.this.shareImage(ShareActivity.this.getActivity(), ShareActivity.this.imagePath, "com.instagram.android");
                    return;
                }
                ShareActivity.this.alertHelper.showMessage(ShareActivity.this.getActivity(), ShareActivity.this.getString(R.string.msg_install_application_first));
            }
        });
        ((ImageView) findViewById(R.id.img_share_default)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ShareActivity.this.logEvent("share_action", "button_click", "default_share");
                // An empty package name makes shareImage show the system chooser and also copy the
                // caption to the clipboard.
                ShareActivity.this.shareImage(ShareActivity.this.getActivity(), ShareActivity.this.imagePath, "");
            }
        });
        try {
            // The preview loads only if the file exists; a missing file leaves the image view
            // empty with no message. A null imagePath makes the File constructor throw, and the
            // catch logs it.
            File file = new File(this.imagePath);
            if (file.exists()) {
                // The loader receives a file-scheme URI built from the absolute path.
                loadImage("file:///" + file.getAbsolutePath());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_CANCELED, unlike the apply button, which returns RESULT_OK.
        setResult(RESULT_CANCELED, new Intent().putExtra("image_path", this.imagePath));
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ThemeHelper.apply(this);
        setContentView(R.layout.activity_share);
        setActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // If there is no intent, no extras or no image_path key, the activity finishes before any
        // view or ad setup runs; the return stops onCreate from continuing after finish.
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("image_path")) {
            finish();
            return;
        }
        this.imagePath = getIntent().getExtras().getString("image_path");
        // Order matters: the loader must exist before setupViews triggers loadImage, and imagePath
        // must already be set for both.
        initImageLoader();
        setupViews();
        loadNativeBannerAd();
        checkProcessAdWithDelay();
    }

    private void loadImage(String path) {
        Logger.logInfo(this.tag, "file_path:" + path);
        // Evicting this URI from both caches forces a fresh decode, so a file rewritten at the
        // same path is not shown from a stale cached copy.
        MemoryCacheUtils.removeFromCache(path, this.imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(path, this.imageLoader.getDiscCache());
        // The listener toggles the progress dialog: it is shown on start and hidden on failure,
        // cancel or completion, and the bitmap is displayed only on completion.
        this.imageLoader.loadImage(path, new ImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.logInfo(ShareActivity.this.tag, "onLoadingFailed");
                ShareActivity.this.showProgressDialog(false);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.logInfo(ShareActivity.this.tag, "onLoadingStarted");
                ShareActivity.this.showProgressDialog(true);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                Logger.logInfo(ShareActivity.this.tag, "Image Loaded");
                ShareActivity.this.showProgressDialog(false);
                ShareActivity.this.displayBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.logInfo(ShareActivity.this.tag, "onLoadingCancelled");
                ShareActivity.this.showProgressDialog(false);
            }
        });
    }

    private void showProgressDialog(boolean show) {
        if (show) {
            try {
                // Built once with a title-less window and the progress layout, and made
                // non-cancelable so the user cannot dismiss it while the image loads.
                if (this.progressDialog == null) {
                    this.progressDialog = new Dialog(getActivity());
                    // Android requires this before setContentView and throws
                    // otherwise.
                    this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    this.progressDialog.setContentView(R.layout.custom_dialog_progress);
                    this.progressDialog.setCancelable(false);
                    Window window = this.progressDialog.getWindow();
                    if (window != null) {
                        // Fully transparent, so only the dialog layout itself is drawn.
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        ((TextView) window.findViewById(R.id.txt_message)).setText(getString(R.string.loading));
                        ((ProgressBar) window.findViewById(R.id.custom_progress)).setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                // Skips showing a dialog that is already visible, so repeated start callbacks do
                // not stack show calls.
                if (!this.progressDialog.isShowing()) {
                    this.progressDialog.show();
                }
            } catch (Exception e) {
                try {
                    Logger.logException(e);
                } catch (Exception e3) {
                    Logger.logException(e3);
                }
            }
        } else {
            try {
                // The dialog object is kept rather than nulled, so the next show request reuses
                // it; a null dialog means none was ever created.
                if (this.progressDialog != null) {
                    this.progressDialog.cancel();
                    this.progressDialog.hide();
                }
            } catch (Exception e2) {
                try {
                    Logger.logException(e2);
                } catch (Exception e3) {
                    Logger.logException(e3);
                }
            }
        }
    }

    private void displayBitmap(Bitmap bitmap) {
        // A null bitmap leaves the current preview unchanged.
        if (bitmap != null) {
            this.imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Shares the file at filePath. packageName is a target package: null or empty opens the chooser, and
     * "set_wallpaper" (any case) opens a "Set as" chooser instead. This needs a network connection
     * and runs only after processDirectAd completes.
     */
    public void shareImage(final Activity activity, final String filePath, final String packageName) {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                this.alertHelper.showAlertDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }
            // All sharing waits for processDirectAd to report completion; nothing below runs
            // unless the callback is invoked.
            processDirectAd(new AdCompletionCallback() {
                @Override
                public void onAdCompleted() {
                    File file = new File(filePath);
                    // Only a regular file is scanned. Otherwise the callback returns without
                    // starting a share or showing a message.
                    if (file.isFile()) {
                        // The media scanner indexes the file and returns a content URI for it; the
                        // share intents carry that URI rather than a file path.
                        MediaScannerConnection.scanFile(activity, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, final Uri uri) {
                                try {
                                    // The scan result can arrive off the main thread, so building
                                    // intents and showing messages are posted to the UI thread.
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            Logger.logInfo(ShareActivity.this.tag, "picUri : " + uri);
                                            try {
                                                // Every value except set_wallpaper, compared without
                                                // regard to case, takes the send path, and so do
                                                // null and the empty string.
                                                if (packageName == null || packageName.length() == 0 || !packageName.equalsIgnoreCase("set_wallpaper")) {
                                                    try {
                                                        // The caption is copied for any non-null package
                                                        // except the one compared here, including the empty
                                                        // string from the default button. For example, ""
                                                        // copies the caption and opens the chooser, the
                                                        // excluded package skips the copy and is targeted
                                                        // directly, and null skips the copy and opens the
                                                        // chooser.
                                                        if (packageName != null && !packageName.equalsIgnoreCase("com.whatsapp")) {
                                                            ((ClipboardManager) ShareActivity.this.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText(activity.getString(R.string.app_name), AppActions.getShareCaption(activity)));
                                                            ShareActivity.this.alertHelper.showMessage(activity, activity.getString(R.string.msg_caption_copied));
                                                        }
                                                    } catch (Exception e) {
                                                        Logger.logException(e);
                                                    }
                                                    // The caption goes into EXTRA_TEXT as well as the
                                                    // clipboard, for targets that read the text extra
                                                    // alongside the image.
                                                    Intent intent = new Intent("android.intent.action.SEND");
                                                    intent.putExtra("android.intent.extra.STREAM", uri);
                                                    intent.putExtra("android.intent.extra.TEXT", AppActions.getShareCaption(activity));
                                                    intent.putExtra("android.intent.extra.SUBJECT", activity.getString(R.string.app_name));
                                                    intent.setType("image/*");
                                                    // Lets the receiver read the content URI.
                                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    // Null or empty opens a chooser. Any other name is
                                                    // set as the intent's package, so only that app can
                                                    // receive it; if it has no handler, the start throws
                                                    // into the fallback below.
                                                    if (packageName == null || packageName.length() == 0) {
                                                        activity.startActivityForResult(Intent.createChooser(intent, "Share Image by..."), RequestCodes.shareRequestCode);
                                                    } else {
                                                        intent.setPackage(packageName);
                                                        activity.startActivityForResult(intent, RequestCodes.shareRequestCode);
                                                    }
                                                } else {
                                                    // ATTACH_DATA with an image type lists apps that can
                                                    // take the image for a use such as a wallpaper or
                                                    // contact photo, inside a chooser titled Set as.
                                                    Intent intent2 = new Intent("android.intent.action.ATTACH_DATA");
                                                    intent2.addCategory("android.intent.category.DEFAULT");
                                                    intent2.setDataAndType(uri, "image/*");
                                                    intent2.putExtra("mimeType", "image/*");
                                                    activity.startActivityForResult(Intent.createChooser(intent2, "Set as:"), RequestCodes.shareRequestCode);
                                                }
                                            } catch (Exception e2) {
                                                // If building or starting the chosen intent throws,
                                                // a plain VIEW of the same URI is tried; a failure
                                                // of that is only logged.
                                                Logger.logException(e2);
                                                try {
                                                    Intent intent3 = new Intent();
                                                    intent3.setAction("android.intent.action.VIEW");
                                                    intent3.setDataAndType(uri, "image/*");
                                                    activity.startActivityForResult(intent3, RequestCodes.shareRequestCode);
                                                } catch (Exception e3) {
                                                    Logger.logException(e3);
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    // Reached only if posting to the UI thread throws; a
                                    // failure-to-load message is shown.
                                    Logger.logException(e);
                                    ShareActivity.this.alertHelper.showMessage(activity, activity.getString(R.string.msg_fail_to_load_image));
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures from the network check or the processDirectAd call itself; failures
            // inside the callbacks are handled there.
            Logger.logException(e);
            this.alertHelper.showMessage(activity, activity.getString(R.string.msg_fail_to_load_image));
        }
    }
}
