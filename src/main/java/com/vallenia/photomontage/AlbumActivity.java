/*
 * Lists the images saved by the app, lets the user open, delete or share each one, and opens a
 * favourites list. onCreate wires a RecyclerView to an AlbumAdapter and starts an AlbumLoadTask,
 * which clears the shared albumPaths list on the UI thread, fills it on a background thread, then
 * hands it to the adapter through refreshViews. A tap on a row view is routed by view id, and
 * every action first needs storage permission. Sharing scans the file into the media store to get
 * a content URI, then builds a share, set-as or view intent. A successful result from the opened
 * image screen closes this screen with RESULT_OK as well.
 */
package com.vallenia.photomontage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.ShayariCategoryData;
import com.app.diwaligreetingcardmaker.R;
import com.vallenia.photomontage.adapter.AlbumAdapter;
import com.vallenia.photomontage.ads.AppActions;
import com.vallenia.photomontage.ads.AppUtils;
import com.vallenia.photomontage.ads.Logger;
import com.vallenia.photomontage.ads.RequestCodes;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vallenia.photomontage.progress.ProgressDrawable;

import java.io.File;
import java.util.ArrayList;

public class AlbumActivity extends LocalBaseActivity {

    /**
     * Tag passed to Logger so this screen's log lines can be told apart.
     */
    private String logTag = AlbumActivity.class.getSimpleName();
    /**
     * Shared by AlbumLoadTask and refreshViews: it is cleared and filled on each reload and then
     * handed to the adapter, so it must only be changed through that task.
     */
    ArrayList<String> albumPaths = new ArrayList<>();
    ImageLoader imageLoader;
    private RecyclerView recyclerView;
    private AlbumAdapter albumAdapter;
    private TextView emptyTextView;
    /**
     * Built once by showProgressDialog and reused for every later load; hiding it does not release
     * the instance.
     */
    private Dialog progressDialog;
    /**
     * Holds the one delete confirmation currently open, if any; dismissDeleteDialog clears it
     * before a new one is built.
     */
    private AlertDialog deleteDialog;


    /**
     * Dismisses the dialog if it is on screen, cancels it, and drops the reference so the next
     * confirmDelete starts from null. Any exception is only logged.
     */
    private void dismissDeleteDialog() {
        try {
            if (deleteDialog != null) {
                if (deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
                deleteDialog.cancel();
                deleteDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    private void refreshViews() {
        // A non-empty list hides the empty message and shows the rows.
        if (albumPaths != null && albumPaths.size() > 0) {
            if (emptyTextView.getVisibility() == View.VISIBLE) {
                emptyTextView.setVisibility(View.GONE);
            }
            albumAdapter.setItems(albumPaths);
        } else {
            // An empty list is still passed to the adapter so rows from an earlier load disappear,
            // for example after the last image is deleted.
            if (albumPaths != null) {
                albumAdapter.setItems(albumPaths);
            }
            if (emptyTextView.getVisibility() == View.GONE) {
                emptyTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initImageLoader() {
        try {
            // The adapter created in onCreate receives this loader, so it must be fetched before
            // the adapter is built.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 666 belongs to the ShareActivity started from an album row; when it reports
        // RESULT_OK this screen passes RESULT_OK to its own caller and closes. Other request
        // codes, such as 888 for the favourites list, do not close this screen.
        if (requestCode == 666 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.apply(AlbumActivity.this);
        setContentView(R.layout.activity_album);

        // Registers this instance with the base class, which the getActivity() calls below rely
        // on.
        setActivity(AlbumActivity.this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }


        initImageLoader();

        recyclerView = (RecyclerView) findViewById(R.id.list_album);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        // The adapter is given the image loader here; its list is supplied later by refreshViews
        // once the load task ends.
        albumAdapter = new AlbumAdapter(imageLoader);
        recyclerView.setAdapter(albumAdapter);
        recyclerView.setHasFixedSize(true);

        albumAdapter.setOnItemClickListener((position, view) -> {

            // The adapter keeps the file path of the row as the tag of the tapped view; a missing
            // or empty tag ends the click without action.
            String filePath = (String) view.getTag();

            boolean hasPermissionError = false;

            // Without storage permission the request is started and the click is dropped, so the
            // user has to tap again after granting it.
            if (!hasStoragePermission()) {
                hasPermissionError = true;
                requestStoragePermission(RequestCodes.STORAGE_PERMISSION);
            }

            if (hasPermissionError) {
                return;
            }
            if (filePath == null || filePath.length() == 0) {
                return;
            }

            switch (view.getId()) {
                case R.id.img_album:
                    // The screen change is handed to processDirectAd as a callback. The image path
                    // is passed as "image_path", and request code 666 lets onActivityResult close
                    // this screen when the image screen succeeds.
                    processDirectAd(() -> {
                        Intent intent = new Intent(getActivity(), ShareActivity.class);
                        intent.putExtra("image_path", filePath);
                        intent.putExtra("from_main", false);
                        startActivityForResult(intent, 666);
                    });
                    break;
                case R.id.img_download:
                    // The view with id img_download opens the delete confirmation for this file.
                    confirmDelete(filePath);
                    break;
                case R.id.img_share:
                    logEvent("share_action", "button_click", "default_share");
                    // An empty package name means no target app: shareImage then shows the system
                    // chooser.
                    shareImage(getActivity(), filePath, "");
                    break;
                case R.id.img_share_whatup:
                    logEvent("share_action", "button_click", "whatsapp_share");
                    // WhatsApp and Instagram are targeted directly only if the app is installed;
                    // otherwise a message asks the user to install it first.
                    if (AppUtils.isAppInstalled(getActivity(), "com.whatsapp")) {
                        shareImage(getActivity(), filePath, "com.whatsapp");
                    } else {
                        DialogHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                    }
                    break;
                case R.id.img_share_instagram:
                    logEvent("share_action", "button_click", "instagram_share");
                    if (AppUtils.isAppInstalled(getActivity(), "com.instagram.android")) {
                        shareImage(getActivity(), filePath, "com.instagram.android");
                    } else {
                        DialogHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                    }
                    break;
                case R.id.img_setimageas:
                    logEvent("share_action", "button_click", "set_as_wallpaper");
                    // "set_wallpaper" is not a package name. shareImage checks for it and sends an
                    // attach-data intent instead of a share.
                    shareImage(getActivity(), filePath, "set_wallpaper");

                    break;
                default:
                    break;
            }
        });
        emptyTextView = (TextView) findViewById(R.id.txt_no_album);
        // Stays hidden until the first load finishes, so the empty message does not flash before
        // the list arrives.
        emptyTextView.setVisibility(View.GONE);

        // First load of the album; confirmDelete starts a new task after each deletion.
        new AlbumLoadTask().execute();

        ImageView img_favorites = (ImageView) findViewById(R.id.img_favorites);

        img_favorites.setOnClickListener(view -> {
            ShayariCategoryData shayariCategoryData = new ShayariCategoryData();
            // The id is sent to ShayariListFavouriteActivity as the "category_id" extra, and the
            // name is used only for logging.
            shayariCategoryData.id = "-999";
            shayariCategoryData.name = getString(R.string.title_favourite);
            Logger.log(logTag, "shayariCategoryData.id:" + shayariCategoryData.id);
            logEvent("category_action", "button_click", shayariCategoryData.name);
            processDirectAd(() -> {
                Intent intent = new Intent(getActivity(), ShayariListFavouriteActivity.class);
                intent.putExtra("category_id", shayariCategoryData.id);
                startActivityForResult(intent, 888);
            });
        });


        checkProcessAdWithDelay();
        loadNativeBannerAd();

    }

    @Override
    public void onDestroy() {
        try {
            // Hides the progress dialog, then clears the list and detaches the adapter. Any
            // failure is printed so that super.onDestroy is still reached.
            showProgressDialog(false);
            albumPaths.clear();
            albumAdapter.release();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @SuppressLint("StaticFieldLeak")
    private class AlbumLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Without storage permission the list stays empty, and refreshViews then shows the
                // empty message.
                if (hasStoragePermission()) {
                    albumPaths.addAll(AppUtils.getSavedImages());
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing here keeps a reload from adding the same paths a second time.
            albumPaths.clear();
            showProgressDialog(true);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            showProgressDialog(false);
            refreshViews();

        }

    }

    /**
     * Asks before deleting one image. Only one confirmation is kept at a time, because
     * dismissDeleteDialog closes any earlier one before the new dialog is built.
     */
    public void confirmDelete(final String path) {
        try {
            dismissDeleteDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.title_image_delete);
            builder.setMessage(R.string.msg_image_delete);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.btn_del, (dialog, id) -> {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Deletion and the reload happen only if the file still exists; otherwise the
                    // dialog just closes and the list is left as it was.
                    if (AppUtils.fileExists(path)) {
                        File file = new File(path);
                        AppUtils.deleteImage(getActivity(), file);
                        // A new task is needed because an AsyncTask instance can run only once.
                        new AlbumLoadTask().execute(new Void[0]);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }

            }).setNegativeButton(R.string.btn_cancel, (dialog, id) -> {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            deleteDialog = builder.create();
            deleteDialog.show();

            // Button colours are set after show() because AlertDialog buttons exist only once the
            // dialog has been created.
            deleteDialog
                    .getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(
                            androidx.core.content.ContextCompat.getColor(getActivity(),
                                    R.color.bg_theme_system));
            deleteDialog
                    .getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(
                            androidx.core.content.ContextCompat.getColor(getActivity(),
                                    R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Shares one file, sets it as something, or opens it. A network connection is required first;
     * without one only an alert is shown. The rest runs inside the processDirectAd callback.
     * packageName "" shows the system chooser, "set_wallpaper" sends an attach-data intent, and
     * any other value sends the share straight to that package. Results come back under
     * RequestCodes.SHARE_IMAGE.
     */
    public void shareImage(final Activity activity, final String filePath, final String packageName) {
        try {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                processDirectAd(() -> {
                    File file = new File(filePath);
                    // Only a regular file is scanned; a missing path or a directory ends silently.
                    if (file.isFile()) {
                        // The scan returns a content URI that other apps can read, and that URI is
                        // what the intents below carry.
                        MediaScannerConnection.scanFile(activity, new String[]{file.toString()}, null, (path, uri) -> {
                            try {
                                // Starting activities and showing dialogs must happen on the UI
                                // thread, so the scan result is handed there first.
                                activity.runOnUiThread(() -> {
                                    Logger.log(logTag, "picUri : " + String.valueOf(uri));
                                    try {
                                        // For "set_wallpaper", ACTION_ATTACH_DATA with an image
                                        // type lets the user choose which app applies the image.
                                        if (packageName != null && packageName
                                                .length() != 0
                                                && packageName
                                                .equalsIgnoreCase("set_wallpaper")) {
                                            Intent intent = new Intent(
                                                    Intent.ACTION_ATTACH_DATA);
                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                            intent.setDataAndType(uri, "image/*");
                                            intent.putExtra("mimeType",
                                                    "image/*");

                                            activity.startActivityForResult(
                                                    Intent.createChooser(intent,
                                                            "Set as:"),
                                                    RequestCodes.SHARE_IMAGE
                                            );
                                        } else {
                                            // Copy the share caption to the clipboard, except for WhatsApp
                                            try {
                                                // For example, "" (default share) and
                                                // "com.instagram.android" both copy the caption,
                                                // while "com.whatsapp" skips it and relies on
                                                // EXTRA_TEXT.
                                                if (packageName != null && !packageName
                                                        .equalsIgnoreCase("com.whatsapp")) {
                                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                    ClipData clip = ClipData.newPlainText(
                                                            activity.getString(R.string.app_name),
                                                            AppActions.getShareCaption(activity));
                                                    clipboard.setPrimaryClip(clip);
                                                    DialogHelper.showMessage(activity,
                                                            activity.getString(
                                                                    R.string.msg_caption_copied));
                                                }
                                            } catch (Exception e) {
                                                Logger.logException(e);
                                            }
                                            Intent shareIntent = new Intent(
                                                    Intent.ACTION_SEND);
                                            shareIntent.putExtra(
                                                    Intent.EXTRA_STREAM, uri);
                                            shareIntent
                                                    .putExtra(
                                                            Intent.EXTRA_TEXT,
                                                            AppActions
                                                                    .getShareCaption(activity));
                                            shareIntent
                                                    .putExtra(
                                                            Intent.EXTRA_SUBJECT,
                                                            activity.getString(
                                                                    R.string.app_name));
                                            shareIntent.setType("image/*");
                                            // The receiving app needs this flag to read the
                                            // content URI.
                                            shareIntent.addFlags(
                                                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            // A non-empty package skips the chooser and goes
                                            // straight to that app.
                                            if (packageName != null
                                                    && packageName
                                                    .length() != 0
                                            ) {
                                                shareIntent
                                                        .setPackage(packageName);

                                                activity.startActivityForResult(
                                                        shareIntent,
                                                        RequestCodes.SHARE_IMAGE
                                                );

                                            } else {
                                                activity.startActivityForResult(
                                                        Intent.createChooser(
                                                                shareIntent,
                                                                "Share Image by..."),
                                                        RequestCodes.SHARE_IMAGE
                                                );
                                            }

                                        }
                                    } catch (Exception e) {
                                        Logger.logException(e);
                                        try {
                                            // If building or starting the share fails, the image
                                            // is opened with a plain ACTION_VIEW so the user still
                                            // reaches it.
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(uri, "image/*");
                                            activity.startActivityForResult(intent,
                                                    RequestCodes.SHARE_IMAGE
                                            );
                                        } catch (Exception e1) {
                                            Logger.logException(e1);
                                        }

                                    }
                                });
                            } catch (Exception e) {
                                Logger.logException(e);
                                DialogHelper.showMessage(activity,
                                        activity.getString(
                                                R.string.msg_fail_to_load_image));
                            }
                        });
                    }
                });
            } else {
                DialogHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows or hides the single loading dialog. The dialog is built lazily the first time it is
     * shown: it has no title, a transparent window background and a custom indeterminate drawable.
     * It cannot be cancelled by the user, so it only goes away when a load ends. The isShowing
     * check keeps repeated show calls from stacking. Hiding cancels and hides the dialog but keeps
     * the instance for the next load.
     */
    private void showProgressDialog(boolean isShow) {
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
