/*
 * Lets the user crop and rotate one image and returns the result to the caller. onCreate reads the
 * "image_path" extra, or closes at once without it. initViews then loads the image into a
 * CropImageView: paths containing the app package and http(s) URLs go through the image loader,
 * and other paths are scanned into the media store first. The done button saves the cropped bitmap
 * as a PNG in the app files directory on a background thread, sets it as the "image_path" result
 * with RESULT_OK, and finishes; back returns RESULT_CANCELED. A single progress dialog is shared
 * by loading and saving.
 */
package com.vallenia.photomontage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.diwaligreetingcardmaker.R;
import com.isseiaoki.simplecropview.CropImageView;
import com.vallenia.photomontage.ads.AppUtils;
import com.vallenia.photomontage.ads.Logger;
import com.vallenia.photomontage.ads.RequestCodes;
import com.vallenia.photomontage.helpers.AlertHelper;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.vallenia.photomontage.progress.ProgressDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends LocalBaseActivity {

    private String logTag = CropActivity.class.getSimpleName();
    private CropImageView cropImageView;
    private ImageLoader imageLoader;
    private Dialog progressDialog;
    /**
     * Assigned by the done listener just before saveCroppedImage runs, which writes to it; it
     * stays null until then.
     */
    private File croppedFile;
    /**
     * Set only from the "image_path" extra in onCreate; initViews uses it to choose how the image
     * is loaded.
     */
    private String filePath;
    /**
     * Used to show the load failure message.
     */
    AlertHelper toastHelper = new AlertHelper();

    /**
     * Loads filePath by scanning it into the media store and passing the resulting content URI to
     * the crop view. The progress dialog is shown first. A missing file, or a scan that yields no
     * URI, hides it and shows the failure message.
     */
    private void scanAndLoadImage() {

        Logger.log(logTag, "file_path:" + filePath);
        try {
            showProgressDialog(true);
            File file = new File(filePath);
            if (file.isFile()) {
                // The scan callback does not run on the UI thread, so both the crop load and the
                // error path are posted through runOnUiThread.
                MediaScannerConnection.scanFile(getActivity(), new String[]{file.toString()}, null, (path, uri) -> {
                    if (uri != null) {
                        try {
                            getActivity().runOnUiThread(() -> {
                                Logger.log(logTag, "picUri : " + String.valueOf(uri));
                                try {
                                    // Inside these lambdas this is the activity, which
                                    // CropLoadCallback receives.
                                    cropImageView.startLoad(uri, new CropLoadCallback(this));
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            });
                        } catch (Exception e) {
                            Logger.logException(e);
                            showProgressDialog(false);
                            toastHelper.showMessage(getActivity(),
                                    getString(R.string.msg_fail_to_load_image));
                        }
                    } else {
                        getActivity().runOnUiThread(() -> new CropLoadCallback(this).onError(null));
                    }
                });
            } else {
                new CropLoadCallback(this).onError(null);
            }
        } catch (Exception e) {
            Logger.logException(e);
            showProgressDialog(false);
            toastHelper.showMessage(getActivity(),
                    getString(R.string.msg_fail_to_load_image));
        }

    }

    /**
     * Writes the current crop to croppedFile and returns its absolute path. croppedFile must be
     * set first. For PNG the quality 100 has no effect because the format is lossless. A write
     * IOException is only printed, and the path is returned and scanned either way.
     */
    private String saveCroppedImage() {

        Bitmap bitmap = cropImageView.getCroppedBitmap();

        try {
            FileOutputStream out = new FileOutputStream(croppedFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Registers the new file with the media store so other apps can find it.
        AppUtils.scanMedia(getActivity(), croppedFile);
        Logger.log(logTag, "crop_path:" + croppedFile.getAbsolutePath());
        return croppedFile.getAbsolutePath();
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void initViews() {

        cropImageView = (CropImageView) findViewById(R.id.cropImageView);

        // Starts in free-form crop with handles always visible and guides shown only while
        // touching; the mode buttons below can switch between free and square.
        cropImageView.setCropMode(CropImageView.CropMode.FREE);
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);

        ImageView img_crop_done = (ImageView) findViewById(R.id.img_crop_done);

        img_crop_done.setOnClickListener(doneListener);

        ImageView img_crop_free = (ImageView) findViewById(R.id.img_crop_free);
        ImageView img_crop_square = (ImageView) findViewById(R.id.img_crop_square);

        img_crop_free.setOnClickListener(freeCropListener);
        img_crop_square.setOnClickListener(squareCropListener);

        ImageView img_rotate_clockwise = (ImageView) findViewById(R.id.img_rotate_clockwise);
        ImageView img_rotate_counter_clockwise = (ImageView) findViewById(R.id.img_rotate_counter_clockwise);

        img_rotate_clockwise.setOnClickListener(rotateClockwiseListener);
        img_rotate_counter_clockwise.setOnClickListener(rotateCounterClockwiseListener);

        // App-internal files and remote URLs go through the image loader, other paths through the media scanner
        try {
            if (filePath.contains(getPackageName())) {
                File file = new File(filePath);

                if (file.exists()) {
                    // The image loader reads local files only through a file URI, so the absolute
                    // path is prefixed with the file scheme.
                    loadImage("file:///" + file.getAbsolutePath());
                }
            } else {
                if (filePath.startsWith("https://") || filePath.startsWith("http://")) {
                    loadImage(filePath);
                } else {
                    scanAndLoadImage();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }


    View.OnClickListener rotateCounterClockwiseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // onDestroy sets cropImageView to null, so each listener checks it before use.
                if (cropImageView != null) {
                    // ROTATE_M90D rotates by minus 90 degrees, the counterclockwise turn; the next
                    // listener uses ROTATE_90D for clockwise.
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };
    View.OnClickListener rotateClockwiseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (cropImageView != null) {
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    View.OnClickListener freeCropListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (cropImageView != null) {
                    cropImageView.setCropMode(CropImageView.CropMode.FREE);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };
    View.OnClickListener squareCropListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (cropImageView != null) {
                    cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    View.OnClickListener doneListener = new View.OnClickListener() {
        @SuppressLint("StaticFieldLeak")
        @Override
        public void onClick(View v) {

            boolean hasPermissionError = false;

            // Without storage permission the request is started and nothing is saved; the user
            // must tap done again.
            if (!hasStoragePermission()) {
                hasPermissionError = true;
                requestStoragePermission(RequestCodes.STORAGE_PERMISSION);
            }

            if (hasPermissionError) {
                return;
            }
            try {

                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {

                            // The name uses whole seconds, so 1234567890123 ms gives
                            // "cropped_1234567890.png"; two saves within the same second use the
                            // same name.
                            croppedFile = new File(getFilesDir(), "cropped_" + (System.currentTimeMillis() / 1000) + ".png");

                            Intent intent = new Intent();
                            intent.putExtra("image_path", saveCroppedImage());
                            // The result is set before onPostExecute calls finish. If saving
                            // throws, no OK result is set and the caller gets the default result.
                            setResult(Activity.RESULT_OK, intent);

                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        return null;
                    }


                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        showProgressDialog(true);
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);

                        showProgressDialog(false);
                        finish();

                    }
                }.execute();
            } catch (Exception e) {
                Logger.logException(e);
            }

        }
    };


    @Override
    public void onBackPressed() {
        // Sets the cancelled result explicitly so the caller can tell that the user left without a
        // crop.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.apply(CropActivity.this);
        setContentView(R.layout.activity_cropphoto);

        setActivity(CropActivity.this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Without the "image_path" extra the screen closes before any view is set up, so there is
        // nothing to load.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_path")) {
            filePath = getIntent().getExtras().getString("image_path");
        } else {
            finish();
            return;
        }


        initImageLoader();
        initViews();
        loadBannerAd();

    }

    @Override
    public void onDestroy() {
        try {
            // Clears the bitmap from the view and nulls the field, which the click listeners
            // check. If onCreate returned early, cropImageView was never assigned; the exception
            // from that is caught here.
            cropImageView.setImageBitmap(null);
            cropImageView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Loads a file URI or web URL through the image loader, which is used only for paths
     * containing the package name and for http(s) URLs. The dialog is shown when loading starts
     * and hidden on completion, cancellation or failure, and only a successful load puts the
     * bitmap into the crop view.
     */
    private void loadImage(String file_path) {
        Logger.log(logTag, "file_path:" + file_path);

        // Drop cached copies so the current file content is loaded
        MemoryCacheUtils.removeFromCache(file_path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(file_path, imageLoader.getDiskCache());

        imageLoader.loadImage(file_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.log(logTag, "onLoadingStarted");
                showProgressDialog(true);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.log(logTag, "onLoadingCancelled");
                showProgressDialog(false);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.log(logTag, "onLoadingFailed");
                showProgressDialog(false);
            }


            @Override
            public void onLoadingComplete(String file_path, View view, Bitmap loadedImage) {
                Logger.log(logTag, "Image Loaded");
                showProgressDialog(false);
                cropImageView.setImageBitmap(loadedImage);
            }
        });
    }

    /**
     * The same lazily built, non-cancellable loading dialog is used by image loading, the scan
     * path and the background save. It is shown only if not already visible. Hiding cancels and
     * hides it but keeps the instance for reuse.
     */
    void showProgressDialog(boolean isShow) {
        try {
            if (isShow) {

                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();

                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        TextView tx = (TextView) window.findViewById(R.id.txt_message);
                        tx.setText(getString(R.string.loading));
                        ProgressBar progressBar = (ProgressBar) window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

            } else {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }

            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
