/*
 * Lets the user pick an image from a remote directory of categories, or from the device gallery
 * after cropping, and returns its path to the caller as "directory_image_path". The categories
 * come from JSON metadata saved in preferences, chosen by the "category_path" extra. Picking a
 * category first reads paths cached by CacheCleaner; only if none exist does it post to the
 * directory API. The HTTP handler stores the body in the shared responseJson field, and its
 * onFinish starts ParseImageListTask, which parses and caches the paths before the grid is
 * refreshed. directoryImagePaths is the one list filled by both tasks and handed to the grid
 * adapter, so each category load clears it first.
 */
package com.vallenia.photomontage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.DirectoryCategoryData;
import com.android.objects.MetaDataCategory;
import com.app.diwaligreetingcardmaker.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.vallenia.photomontage.adapter.CategoryAdapter;
import com.vallenia.photomontage.adapter.ImageGridAdapter;
import com.vallenia.photomontage.ads.AppUtils;
import com.vallenia.photomontage.ads.FilePathResolver;
import com.vallenia.photomontage.ads.Logger;
import com.vallenia.photomontage.ads.RequestCodes;
import com.vallenia.photomontage.config.ApiRequests;
import com.vallenia.photomontage.database.CacheCleaner;
import com.vallenia.photomontage.progress.ProgressDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class DirectoryActivity extends LocalBaseActivity {

    private String logTag = DirectoryActivity.class.getSimpleName();

    /**
     * Paths shown in the grid for the selected category; cleared at the start of each load, filled
     * by CachedImagesTask or ParseImageListTask, then shuffled.
     */
    private ArrayList<String> directoryImagePaths = new ArrayList<>();
    /**
     * Filled once by loadMetaDataCategories before the adapters exist; its size decides whether
     * the activity stays open and whether the category strip is visible.
     */
    private ArrayList<DirectoryCategoryData> categories = new ArrayList<>();
    private CacheCleaner directoryCache;

    private RecyclerView imageGrid;
    private RecyclerView categoryRecyclerView;
    private TextView noDataView;
    private ImageGridAdapter imageGridAdapter;
    private CategoryAdapter categoryAdapter;
    /**
     * Key from the launching intent that selects which metadata list to show; also passed to
     * ImageGridAdapter.
     */
    private String categoryPath;
    ImageLoader imageLoader;
    private AsyncHttpClient httpClient;
    /**
     * Holds the metadata JSON during loadMetaDataCategories, then the body of the latest directory
     * response, written by the response handler and read by ParseImageListTask.
     */
    private String responseJson;
    /**
     * Reused for two targets: the MetaDataCategory type and the ArrayList<String> type of a
     * directory response.
     */
    private Type responseType;
    private MetaDataCategory metaData;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.apply(this);
        setContentView(R.layout.activity_directory);
        setActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("category_path")) {
                    categoryPath = getIntent().getExtras().getString("category_path");
                }
            }
        }
        // With no key nothing can be loaded, so the activity closes; the return keeps the rest of
        // onCreate from running on a finishing activity.
        if (categoryPath == null || categoryPath.length() == 0) {
            finish();
            return;
        }
        initImageLoader();

        // Must exist before any category load, because both background tasks read or write this
        // cache.
        directoryCache = new CacheCleaner(getActivity());

        // Runs before the adapter receives the list and before the size check below, which depends
        // on what it adds.
        loadMetaDataCategories();

        noDataView = (TextView) findViewById(R.id.txt_no_directory_data);
        noDataView.setVisibility(View.GONE);

        // Setup category list
        categoryRecyclerView = (RecyclerView) findViewById(R.id.list_directory_category);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        categoryAdapter = new CategoryAdapter(getActivity());
        categoryRecyclerView.setAdapter(categoryAdapter);
        categoryAdapter.setCategories(categories);
        categoryRecyclerView.setHasFixedSize(true);
        // The clicked category is read from the item view's tag; a null tag is ignored.
        categoryAdapter.setOnItemClickListener((position, v) -> {
            DirectoryCategoryData category = (DirectoryCategoryData) v.getTag();
            if (category != null) {
                loadCategoryImages(category);
            }
        });

        // Setup image grid
        imageGrid = (RecyclerView) findViewById(R.id.list_directory);
        imageGrid.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        imageGrid.setItemAnimator(new DefaultItemAnimator());
        imageGridAdapter = new ImageGridAdapter(imageLoader, categoryPath);
        imageGrid.setAdapter(imageGridAdapter);
        imageGrid.setHasFixedSize(true);
        // The image path is read from the item view's tag; a null or empty path does not close the
        // activity.
        imageGridAdapter.setOnItemClickListener((position, v) -> {
            String imagePath = (String) v.getTag();
            if (imagePath != null && imagePath.length() != 0) {
                Intent intent = new Intent();
                intent.putExtra("directory_image_path", imagePath);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Example: one category hides the strip and its images load directly; three show the strip
        // and load the first. Zero (unknown key, missing metadata or an empty list) closes the
        // activity.
        if (categories.size() != 0) {
            if (categories.size() == 1) {
                categoryRecyclerView.setVisibility(View.GONE);
            } else {
                categoryRecyclerView.setVisibility(View.VISIBLE);
            }
            loadCategoryImages(categories.get(0));

            ImageView imgAddPhoho = findViewById(R.id.img_add_phoho);
            imgAddPhoho.setOnClickListener(addPhotoClickListener);

            loadNativeBannerAd();
            checkProcessAdWithDelay();

        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any pending directory request for this context before clearing state. Everything
        // is inside one try, so an error during teardown is logged and super.onDestroy still runs.
        try {
            if (httpClient != null) {
                httpClient.cancelRequests(getActivity(), true);
            }
            showProgressDialog(false);
            responseJson = null;
            responseType = null;
            metaData = null;

            directoryImagePaths.clear();
            categories.clear();

            categoryAdapter.release();
            categoryRecyclerView.removeAllViewsInLayout();
            categoryRecyclerView.setAdapter(null);

            imageGridAdapter.release();
            imageGrid.removeAllViewsInLayout();
            imageGrid.setAdapter(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Uses the library's shared ImageLoader; on failure the error is logged and imageLoader stays
     * null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Reads the "meta_data" preference, whose default "" adds nothing, and parses it with Gson
     * into MetaDataCategory. The list copied is the one whose key matches categoryPath ignoring
     * case, so "Stickers_Category" selects the sticker categories. An unmatched key, or a null or
     * empty list, leaves categories empty.
     */
    private void loadMetaDataCategories() {
        responseJson = AppUtils.getPreference(getActivity(), "meta_data", "");
        if (responseJson != null && responseJson.length() > 0) {
            Logger.debug(logTag, "response:" + responseJson);
            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaData = new Gson().fromJson(responseJson, responseType);

            if (categoryPath.equalsIgnoreCase("stickers_category")) {
                if (metaData != null && metaData.stickerCategoryDatas != null && !metaData.stickerCategoryDatas.isEmpty()) {
                    categories.addAll(metaData.stickerCategoryDatas);
                }

            } else if (categoryPath.equalsIgnoreCase("tattoos_category")) {
                if (metaData != null && metaData.tattooCategoryDatas != null && !metaData.tattooCategoryDatas.isEmpty()) {
                    categories.addAll(metaData.tattooCategoryDatas);
                }

            } else if (categoryPath.equalsIgnoreCase("background_category")) {
                if (metaData != null && metaData.backgroundCategoryDatas != null && !metaData.backgroundCategoryDatas.isEmpty()) {
                    categories.addAll(metaData.backgroundCategoryDatas);
                }

            } else if (categoryPath.equalsIgnoreCase("border_category")) {
                if (metaData != null && metaData.borderCategoryDatas != null && !metaData.borderCategoryDatas.isEmpty()) {
                    categories.addAll(metaData.borderCategoryDatas);
                }

            } else if (categoryPath.equalsIgnoreCase("texture_category")) {
                if (metaData != null && metaData.textureCategoryDatas != null && !metaData.textureCategoryDatas.isEmpty()) {
                    categories.addAll(metaData.textureCategoryDatas);
                }

            } else if (categoryPath.equalsIgnoreCase("shayari_gallery_category")) {
                if (metaData != null && metaData.shayariGalleryCategoryDatas != null && !metaData.shayariGalleryCategoryDatas.isEmpty()) {
                    categories.addAll(metaData.shayariGalleryCategoryDatas);
                }
            }

        }
    }

    /**
     * Binds one request to its category so the parsed paths are cached under that category's id.
     * The library calls onStart, then onSuccess or onFailure, then onFinish, so ParseImageListTask
     * is started after a failure as well.
     */
    private class DirectoryResponseHandler extends AsyncHttpResponseHandler {

        DirectoryCategoryData category;

        DirectoryResponseHandler(DirectoryCategoryData category) {
            this.category = category;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Forget the previous body, which onFinish would otherwise parse for this category.
            responseJson = null;
            try {
                Logger.debug(logTag, "error:" + error.getMessage());
                showProgressDialog(false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            ParseImageListTask task = new ParseImageListTask(category);
            task.execute();
        }

        @Override
        public void onStart() {
            super.onStart();
            // The dialog opened here is closed by onFailure or by
            // ParseImageListTask.onPostExecute.
            showProgressDialog(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // Only stores the decoded body; parsing happens off the main thread in the task
                // started from onFinish.
                responseJson = new String(responseBody, "UTF-8");
                if (responseJson.length() > 0) {
                    Logger.debug(logTag, "DirectoryResponceHandler response:" + responseJson);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Keeps one dialog, created on first show and reused afterwards; show only calls show() when
     * it is not already visible, and hide does nothing while the dialog is still null. Any error
     * is logged.
     */
    private void showProgressDialog(boolean show) {
        try {
            if (show) {
                try {
                    if (progressDialog == null) {
                        // Non-cancelable and borderless on a transparent background; the loading
                        // text and ProgressDrawable spinner are set only at creation.
                        progressDialog = new Dialog(getActivity());
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setContentView(R.layout.custom_dialog_progress);
                        progressDialog.setCancelable(false);
                        Window window = progressDialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            ((TextView) window.findViewById(R.id.txt_message)).setText(getString(R.string.loading));
                            ((ProgressBar) window.findViewById(R.id.custom_progress)).setIndeterminateDrawable(new ProgressDrawable());
                        }
                    }
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                try {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                        progressDialog.hide();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Parses responseJson on a background thread as a JSON array of path strings, caching each
     * under the category id and adding it to the shared list. Example: ["a.jpg","b.jpg"] gives two
     * cache writes and two list entries. A null, empty or unparsable body leaves the list as
     * loadCategoryImages cleared it, so the grid shows the no-data view.
     */
    @SuppressLint("StaticFieldLeak")
    private class ParseImageListTask extends AsyncTask<Void, Void, Void> {

        DirectoryCategoryData category;

        ParseImageListTask(DirectoryCategoryData category) {
            this.category = category;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (responseJson != null && responseJson.length() > 0) {
                    Logger.debug(logTag, "response:" + responseJson);
                    responseType = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    ArrayList<String> directoryArrayList = new Gson().fromJson(responseJson, responseType);
                    if (directoryArrayList != null && !directoryArrayList.isEmpty()) {
                        Logger.debug(logTag, "directoryArrayList:" + directoryArrayList.size());
                        // Cleared again so the parsed paths replace the list rather than append to
                        // it.
                        directoryImagePaths.clear();
                        for (int i = 0; i < directoryArrayList.size(); i++) {
                            directoryCache.cacheImage(category.category_id, directoryArrayList.get(i));
                            directoryImagePaths.add(directoryArrayList.get(i));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            showProgressDialog(false);
            // The order is randomised on every load, whether or not parsing added anything.
            Collections.shuffle(directoryImagePaths);
            refreshImageGrid();
        }
    }

    /**
     * Reads cached paths for the category on a background thread and falls back to the network
     * only when none are found. The category is returned from doInBackground so onPostExecute can
     * pass it on to requestDirectoryList.
     */
    @SuppressLint("StaticFieldLeak")
    private class CachedImagesTask extends AsyncTask<Void, Void, DirectoryCategoryData> {

        DirectoryCategoryData category;

        CachedImagesTask(DirectoryCategoryData category) {
            this.category = category;
        }

        @Override
        protected DirectoryCategoryData doInBackground(Void... params) {
            try {
                directoryImagePaths.addAll(directoryCache.getCachedImages(category.category_id));
            } catch (Exception e) {
                Logger.logException(e);
            }
            return category;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected void onPostExecute(DirectoryCategoryData result) {
            super.onPostExecute(result);
            showProgressDialog(false);
            // Example: five cached paths are shuffled and shown with no request; zero start
            // requestDirectoryList for this category.
            if (directoryImagePaths.size() > 0) {
                Collections.shuffle(directoryImagePaths);
                refreshImageGrid();
            } else {
                requestDirectoryList(result);
            }
        }
    }

    /**
     * Shows the no-data view when the list is empty and hides it otherwise. The adapter is given
     * the list in both cases, so an empty result replaces the images of the previous category.
     */
    private void refreshImageGrid() {
        if (directoryImagePaths == null || directoryImagePaths.size() <= 0) {
            if (noDataView.getVisibility() == View.GONE) {
                noDataView.setVisibility(View.VISIBLE);
            }
        } else {
            if (noDataView.getVisibility() == View.VISIBLE) {
                noDataView.setVisibility(View.GONE);
            }
        }
        imageGridAdapter.setImagePaths(directoryImagePaths);
    }

    /**
     * Clearing first keeps cached paths from being appended to those of the previously selected
     * category.
     */
    private void loadCategoryImages(DirectoryCategoryData category) {
        try {
            directoryImagePaths.clear();
            CachedImagesTask task = new CachedImagesTask(category);
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing but show an alert when there is no network. The request parameter is the
     * category id alone, or dir_path followed directly by the id, e.g. "cards/" and "7" give
     * "cards/7".
     */
    private void requestDirectoryList(DirectoryCategoryData category) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                RequestParams params;
                if (category.dir_path == null || category.dir_path.length() == 0) {
                    params = ApiRequests.getDirectoryParams(category.category_id);
                } else {
                    params = ApiRequests.getDirectoryParams(category.dir_path + category.category_id);
                }
                // Any earlier request from this activity is cancelled before a new client is
                // built.
                if (httpClient != null) {
                    httpClient.cancelRequests(getActivity(), true);
                }
                // Library arguments: no fix for NoHttpResponseException, HTTP port 80, HTTPS port
                // 443.
                httpClient = new AsyncHttpClient(false, 80, 443);
                AppUtils.configureHttpClient(getActivity(), httpClient, true);
                httpClient.post(getActivity(), ApiRequests.getDirectoryUrl(), params, new DirectoryResponseHandler(category));
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            DialogHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 292 is the request code from openImagePicker, and 393 the one from the crop launch in
        // cropSelectedFile.
        if (requestCode == 292) {
            if (resultCode == RESULT_OK) {
                // Reset on every OK result, so a URI that cannot be resolved leaves it null.
                selectedFile = null;
                if (data != null && data.getData() != null) {
                    Uri fileUri = data.getData();
                    Logger.debug(logTag, "tmp_fileUri : " + fileUri.getPath());
                    // Turns the returned content URI into a file path; a null or empty path leaves
                    // selectedFile null.
                    String selectedImagePath = FilePathResolver.getPath(getActivity(), fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Logger.debug(logTag, "selectedImagePath : " + selectedImagePath);
                        selectedFile = new File(selectedImagePath);
                        Logger.debug(logTag, "fileUri : " + selectedFile.getAbsolutePath());
                    }
                }
                // Runs on every OK result. cropSelectedFile itself alerts when selectedFile is
                // null or does not exist.
                cropSelectedFile();
            }

        } else if (requestCode == 393) {
            if (resultCode == RESULT_OK) {
                // Only an OK result with a non-empty "image_path" extra closes the activity;
                // otherwise the user stays in the directory.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("image_path")) {
                    String imagePath = data.getStringExtra("image_path");
                    if (imagePath != null && imagePath.length() != 0) {
                        Logger.debug(logTag, "image_path::" + imagePath);
                        Intent intent = new Intent();
                        intent.putExtra("directory_image_path", "file:///" + imagePath);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Goes through the permission check before the gallery picker opens.
     */
    View.OnClickListener addPhotoClickListener = (v) -> {
        requestImagePick();
    };
    /**
     * File picked from the gallery; set in onActivityResult and read by cropSelectedFile.
     */
    private File selectedFile;

    /**
     * An existing file is sent to CropActivity; the launch runs inside the processDirectAd
     * callback, with the path captured beforehand for the lambda. A null or missing file only
     * shows an alert.
     */
    public void cropSelectedFile() {
        if (selectedFile != null && selectedFile.exists()) {

            final String selectedImagePath = selectedFile.getAbsolutePath();
            Logger.debug(logTag, "file_path::" + selectedImagePath);

            processDirectAd(() -> {

                Intent intent = new Intent(getActivity(), CropActivity.class);
                intent.putExtra("image_path", selectedImagePath);
                startActivityForResult(intent, 393);
            });

        } else {
            DialogHelper.showAlert(getActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    /**
     * With storage permission it opens the picker; otherwise it asks for it, and
     * onRequestPermissionsResult returns here once it is granted.
     */
    private void requestImagePick() {
        if (hasStoragePermission()) {
            openImagePicker();
        } else {
            requestStoragePermission(RequestCodes.STORAGE_PERMISSION_CODE);
        }
    }

    /**
     * Checks the permission state again instead of reading grantResults; a denial, or any other
     * request code, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RequestCodes.STORAGE_PERMISSION_CODE) {
            if (hasStoragePermission()) {
                requestImagePick();
            }
        }
    }

    /**
     * Asks for any app that returns an image via ACTION_GET_CONTENT, kept out of recents; an error
     * such as no app handling the intent is logged.
     */
    public void openImagePicker() {
        try {

            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 292);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
