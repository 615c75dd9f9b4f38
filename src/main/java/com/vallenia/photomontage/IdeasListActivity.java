/*
 * Lists the ideas of one category in a vertical list, first from the local image database and then
 * page by page from the server as the user nears the end. LoadImagesTask reads cached rows; if
 * there are none, loadMoreIdeas posts a request. The request's handler keeps the response body,
 * and onFinish starts FetchIdeasTask to parse it, save new images to the database and append them.
 * After every load, ideaImages is mirrored through MyApplication by storeImages and restoreImages.
 * The loading flag gates requests: it is cleared before each request and set again only when a
 * full page arrives.
 */
package com.vallenia.photomontage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.app.diwaligreetingcardmaker.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.vallenia.photomontage.adapter.IdeasAdapter;
import com.vallenia.photomontage.ads.AdCompletionCallback;
import com.vallenia.photomontage.ads.AppActions;
import com.vallenia.photomontage.ads.AppUtils;
import com.vallenia.photomontage.ads.Logger;
import com.vallenia.photomontage.ads.RequestCodes;
import com.vallenia.photomontage.ads.ScrollPositions;
import com.vallenia.photomontage.config.ApiRequests;
import com.vallenia.photomontage.database.CacheCleaner;
import com.vallenia.photomontage.progress.ProgressDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class IdeasListActivity extends LocalBaseActivity {

    private String tag = IdeasListActivity.class.getSimpleName();

    private RecyclerView ideasRecycler;
    private TextView noIdeasText;
    private Dialog progressDialog;

    /**
     * Taken from the "category_id" extra when present, otherwise from AppActions. It keys the
     * database reads and writes as well as the server request.
     */
    private String categoryId;

    private Category category;
    private Type categoryType;

    private CacheCleaner imageDatabase;
    private ImageLoader imageLoader;

    private AsyncHttpClient httpClient;
    /**
     * Raw text of the last successful response, written on the HTTP callback and read by
     * FetchIdeasTask; onFailure sets it to null.
     */
    private String responseBody;

    private IdeasAdapter ideasAdapter;
    /**
     * Items shown by the adapter. Loads append to this list, and restoreImages then replaces its
     * contents with the application-wide copy.
     */
    private ArrayList<ImageData> ideaImages = new ArrayList<>();
    /**
     * True means another page may be requested. It starts false, so scrolling sends nothing until
     * a load has finished and enabled it.
     */
    private boolean loading = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.apply(this);
        setContentView(R.layout.activity_ideas_list);
        setActivity(IdeasListActivity.this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("category_id")) {
            categoryId = getIntent().getExtras().getString("category_id");
        } else
            categoryId = AppActions.getCategoryId(getActivity());

        imageDatabase = new CacheCleaner(getActivity());

        initImageLoader();

        ideasRecycler = (RecyclerView) findViewById(R.id.list_ideas);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        ideasRecycler.setLayoutManager(linearLayoutManager);
        ideasRecycler.setItemAnimator(new DefaultItemAnimator());
        ideasRecycler.addOnScrollListener(scrollListener);
        ideasAdapter = new IdeasAdapter(getActivity(), imageLoader);
        ideasRecycler.setAdapter(ideasAdapter);
        ideasRecycler.setHasFixedSize(true);
        // A tap passes the item position and the current category to IdeasActivity, but only once
        // processDirectAd calls back.
        ideasAdapter.setOnItemClickListener((position) -> processDirectAd(new AdCompletionCallback() {
            @Override
            public void onAdCompleted() {
                Intent intent = new Intent(getActivity(), IdeasActivity.class);
                intent.putExtra("category_id", categoryId);
                intent.putExtra("image_position", position);
                startActivityForResult(intent, RequestCodes.REQUEST_IDEAS);
            }
        }));

        noIdeasText = (TextView) findViewById(R.id.txt_no_ideas);
        noIdeasText.setVisibility(View.GONE);

        try {
            // Cleared before the task runs so the cached rows are not appended to earlier content.
            ideaImages.clear();
            new LoadImagesTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadNativeBannerAd();
        checkProcessAdWithDelay();
    }

    private void refreshViews() {
        if (ideaImages != null && ideaImages.size() > 0) {
            if (noIdeasText.getVisibility() == View.VISIBLE)
                noIdeasText.setVisibility(View.GONE);
        } else {
            if (noIdeasText.getVisibility() == View.GONE)
                noIdeasText.setVisibility(View.VISIBLE);
        }
        ideasAdapter.setItems(ideaImages);
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            ScrollPositions scrollPositions = ScrollPositions.from(recyclerView);
            int childCount = recyclerView.getChildCount();
            int itemCount = scrollPositions.getItemCount();
            // Loads when the visible rows reach within five items of the end. Example: 4 rows on
            // screen, first visible 12, 20 items gives 4 + 12 = 16 >= 15, so a page is requested
            // if canLoadMore allows.
            boolean loadMore = (childCount + scrollPositions.findFirstVisibleItemPosition()) >= (itemCount - 5);
            if (loadMore) {
                if (canLoadMore()) {
                    loadMoreIdeas();
                }
            }
        }
    };

    public void loadMoreIdeas() {
        try {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                // The offset sent is the adapter's current item count, so each request asks for
                // items after those already shown.
                RequestParams params = ApiRequests.getIdeasParams(getActivity(), categoryId, String.valueOf(ideasAdapter.getItemCount()));
                Logger.debug(tag, "params:" + params);
                // Cleared before sending so that further scroll events do not send duplicate
                // requests while this one is in flight.
                disableLoadMore();
                // Any earlier request still running is cancelled before a new client replaces the
                // reference.
                if (httpClient != null)
                    httpClient.cancelRequests(getActivity(), true);
                // A new client is built for each request on ports 80 and 443 and configured by
                // AppUtils before posting.
                httpClient = new AsyncHttpClient(false, 80, 443);
                AppUtils.configureHttpClient(getActivity(), httpClient, true);
                httpClient.post(getActivity(), ApiRequests.getIdeasUrl(), params, new IdeasResponseHandler());
            } else {
                // Offline, the flag is cleared as well, so scrolling does not retry; only the
                // alert is shown.
                disableLoadMore();
                DialogHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Returns the loading flag as it is: true means a further page may be fetched.
     */
    public boolean canLoadMore() {
        return loading;
    }

    public void enableLoadMore() {
        loading = true;
    }

    public void disableLoadMore() {
        loading = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same hand-back as the category screen: a non-empty path from IdeasActivity is returned
        // to this activity's caller with RESULT_OK.
        if (requestCode == RequestCodes.REQUEST_IDEAS && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getExtras() != null && data.getExtras().containsKey("image_path")) {
                String path = data.getStringExtra("image_path");
                if (path != null && path.length() != 0) {
                    Logger.debug(tag, "image_path::" + path);
                    try {
                        Intent intent = new Intent();
                        intent.putExtra("image_path", path);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadImagesTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Rows saved earlier for this category are appended, then the list is
                // round-tripped through the application copy so both hold the same items.
                ideaImages.addAll(imageDatabase.getImages(categoryId));
                storeImages(getActivity(), ideaImages);
                restoreImages(getActivity());
            } catch (Exception e) {
                Logger.error(e);
            }
            // Returns true even when loading failed, so onPostExecute enables paging whenever
            // anything is cached.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            showProgressDialog(false);
            Logger.debug(tag, "result:" + result);
            // With cached rows, the list shows them and paging is enabled; with none, the first
            // page is fetched from the server at once.
            if (ideaImages.size() > 0) {
                refreshViews();
                // The flag change is posted to the recycler's queue so it runs after the views
                // have been refreshed.
                ideasRecycler.post(() -> {
                    if (!result) {
                        disableLoadMore();
                    } else {
                        enableLoadMore();
                    }
                });
            } else {
                loadMoreIdeas();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class FetchIdeasTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // No body, because none was received or onFailure cleared it, ends paging.
                if (responseBody == null || responseBody.length() <= 0) {
                    return false;
                }
                categoryType = new TypeToken<Category>() {
                }.getType();
                category = new Gson().fromJson(responseBody, categoryType);
                // Status 0 ends paging and status 1 with images appends them; any other outcome,
                // including a parse error, also returns false.
                if (category != null && category.statuscode == 0) {
                    return false;
                } else if (category != null && (category.statuscode == 1
                        && category.imageData != null && !category.imageData.isEmpty())) {
                    for (int i = 0; i < category.imageData.size(); i++) {
                        // Each image is written to the database under the current category before
                        // it is shown, so LoadImagesTask can load it on a later visit.
                        imageDatabase.insertImage(category.imageData.get(i), categoryId);
                        ideaImages.add(category.imageData.get(i));
                    }
                    storeImages(getActivity(), ideaImages);
                    restoreImages(getActivity());
                    // A page shorter than 20 items is the last one
                    if (category.imageData.size() < 20) {
                        return false;
                    }
                    return true;
                }
            } catch (Exception e) {
                Logger.error(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            showProgressDialog(false);
            Logger.debug(tag, "result:" + result);
            // Refreshed even when nothing was added, so the empty text appears if the list is
            // still empty.
            refreshViews();
            ideasRecycler.post(() -> {

                if (!result) {
                    disableLoadMore();
                } else {
                    enableLoadMore();
                }
            });
        }
    }

    private class IdeasResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
            // The dialog opens when the request starts and is closed by onFailure, by onFinish or
            // by FetchIdeasTask.
            showProgressDialog(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
            try {
                // A decoding error is caught and logged, leaving responseBody as it was.
                responseBody = new String(responseBytes, "UTF-8");
                if (responseBody.length() > 0) {
                    Logger.debug(tag, "IdeasResponseHandler response:" + responseBody);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
            // Forget the previous page, which onFinish would otherwise parse and add again.
            responseBody = null;
            try {
                Logger.debug(tag, "error:" + error.getMessage());
                showProgressDialog(false);
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // loadMoreIdeas cleared the flag before posting, so it is normally false here and
            // FetchIdeasTask parses whatever responseBody holds. If the flag is already set, only
            // the dialog is hidden.
            if (!canLoadMore()) {
                new FetchIdeasTask().execute();
            } else {
                showProgressDialog(false);
            }
        }
    }

    /**
     * Replaces the application's gallery list with the given items. Errors, such as an application
     * context that is not MyApplication, are logged.
     */
    public void storeImages(Context context, ArrayList<ImageData> imageData) {
        try {
            MyApplication application = (MyApplication) context.getApplicationContext();
            application.setGalleryImages(imageData);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Clears ideaImages and refills it from the application's list, so after storeImages both
     * lists hold the same items.
     */
    public void restoreImages(Context context) {
        try {
            MyApplication application = (MyApplication) context.getApplicationContext();
            ideaImages.clear();
            ideaImages.addAll(application.getGalleryImages());
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Shows (true) or hides (false) a non-cancelable loading dialog. The
     * dialog is built once and reused, and repeated show calls do not stack.
     */
    private void showProgressDialog(boolean show) {
        if (show) {
            try {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txtMessage = (TextView) window.findViewById(R.id.txt_message);
                        txtMessage.setText(getString(R.string.loading));
                        ProgressBar progressBar = (ProgressBar) window.findViewById(R.id.custom_progress);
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

    @Override
    public void onDestroy() {
        try {
            // Pending requests are cancelled first so that no handler callback runs against the
            // views being torn down.
            if (httpClient != null)
                httpClient.cancelRequests(getActivity(), true);
            showProgressDialog(false);
            responseBody = null;
            categoryType = null;
            category = null;
            ideaImages.clear();
            ideasAdapter.release();
            ideasRecycler.removeAllViewsInLayout();
            ideasRecycler.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }
}
