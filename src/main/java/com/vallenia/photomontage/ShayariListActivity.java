/*
 * Shows a list of shayari for one category and can return a picked text to its caller. onCreate
 * reads the category and select-mode extras, wires the RecyclerView and the favourites button,
 * then starts LoadLocalShayariTask. That task reads the local database. If it finds rows, it shows
 * them. If it finds none, it calls fetchShayariFromServer. Each server page is stored as raw text
 * by ShayariResponseHandler, then parsed, saved and appended by ParseShayariResponseTask. The
 * shared hasMore flag gates paging: fetches clear it, and parsed results set it again. Results
 * from screens opened with request code 888 are passed back through onActivityResult.
 */
package com.vallenia.photomontage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.ShayariCategoryData;
import com.android.objects.ShayariData;
import com.android.objects.ShayariDataList;
import com.app.diwaligreetingcardmaker.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.vallenia.photomontage.ads.AppActions;
import com.vallenia.photomontage.ads.AppUtils;
import com.vallenia.photomontage.ads.Logger;
import com.vallenia.photomontage.ads.ScrollPositions;
import com.vallenia.photomontage.adapter.ShayariAdapter;
import com.vallenia.photomontage.config.ApiRequests;
import com.vallenia.photomontage.database.CacheCleaner;
import com.vallenia.photomontage.progress.ProgressDrawable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShayariListActivity extends LocalBaseActivity {

    private String logTag = ShayariListActivity.class.getSimpleName();
    /**
     * Built on the first showProgressDialog(true) call and reused for every later show and hide.
     */
    private Dialog progressDialog;

    private TextView emptyText;
    private RecyclerView shayariList;

    /**
     * Backing list handed to the adapter. Background tasks append to it, and it is then refilled
     * from the application object.
     */
    private ArrayList<ShayariData> shayariItems;
    private ShayariAdapter shayariAdapter;
    /**
     * Comes from the "category_id" extra or the default category. The value "-999" selects
     * favourites.
     */
    private String categoryId;

    /**
     * Raw body of the last successful response. It is read by ParseShayariResponseTask and set to
     * null on failure.
     */
    private String responseText;
    private ShayariDataList parsedResponse;
    private Type listType;
    /**
     * Local store used to read cached or favourite shayari, save fetched ones and check favourite
     * status.
     */
    private CacheCleaner shayariDb;

    /**
     * A new client is created for each fetch, and the previous one's requests are cancelled first.
     */
    private AsyncHttpClient httpClient;
    /**
     * True only while another page may be requested. The scroll listener and onFinish both read
     * it, and fetchShayariFromServer clears it before each request.
     */
    private boolean hasMore = false;

    /**
     * Set from the "is_select" extra. When true, tapping an item returns its text instead of
     * opening the detail screen.
     */
    private boolean selectMode = false;

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The threshold counts attached child views plus the first visible position. For
            // example, 6 visible items starting at position 10 gives 16. With 20 items in total
            // the limit is 15, so a fetch is requested.
            ScrollPositions scrollPositions = ScrollPositions.from(recyclerView);
            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = scrollPositions.getItemCount();
            int firstVisibleItemPosition = scrollPositions.findFirstVisibleItemPosition();

            // Request the next page once the list is scrolled close to its end
            if ((visibleItemCount + firstVisibleItemPosition) >= (totalItemCount - 5)) {
                // onScrolled fires many times during one scroll. The flag stops repeat requests
                // because fetchShayariFromServer clears it at once.
                if (hasMore()) {
                    fetchShayariFromServer();
                }
            }
        }
    };


    /**
     * The list is created once, so the tasks, the application round trip and the adapter all work
     * on the same instance.
     */
    public ShayariListActivity() {
        shayariItems = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.apply(this);
        setContentView(R.layout.activity_shayari_list);

        setActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("category_id")) {
            categoryId = getIntent().getExtras().getString("category_id");
        } else {
            // With no category extra, the default category from AppActions is used.
            categoryId = AppActions.getDefaultCategoryId(getActivity());
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("is_select")) {
            selectMode = getIntent().getExtras().getBoolean("is_select", false);
        }

        Logger.logDebug(logTag, "category_id:" + categoryId);

        shayariDb = new CacheCleaner(getActivity());

        emptyText = (TextView) findViewById(R.id.txt_no_shayari);
        emptyText.setVisibility(View.GONE);

        shayariList = (RecyclerView) findViewById(R.id.list_shayari);
        shayariList.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL,
                false));
        shayariList.setItemAnimator(new DefaultItemAnimator());
        shayariList.addOnScrollListener(scrollListener);

        shayariAdapter = new ShayariAdapter(getActivity());
        shayariList.setAdapter(shayariAdapter);
        // The position is used to index shayariItems, so the adapter's order must match this list.
        shayariAdapter.setOnItemClickListener(position -> {
            if (selectMode) {
                try {
                    // The title is passed through Html.fromHtml into emptyText only to strip its
                    // markup. The plain text is then read back and returned under "shayari_path".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        emptyText.setText(Html.fromHtml(shayariItems.get(position).title, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        emptyText.setText(Html.fromHtml(shayariItems.get(position).title));
                    }

                    Intent lIntent = new Intent();
                    lIntent.putExtra("shayari_path", emptyText.getText().toString());
                    setResult(RESULT_OK, lIntent);
                    finish();
                } catch (Exception e) {
                    Logger.logError(e);
                }
            } else {
                // The detail screen is opened from the processDirectAd callback with the category
                // and tapped position. Request code 888 lets onActivityResult forward any text it
                // returns.
                processDirectAd(() -> {
                    Intent lIntent = new Intent(getActivity(), ShayariActivity.class);
                    lIntent.putExtra("category_id", categoryId);
                    lIntent.putExtra("status_position", position);
                    startActivityForResult(lIntent, 888);
                });
            }
        });

        // "-999" is the id of the favourites category
        if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
            emptyText.setText(getString(R.string.no_favourite_data));
        } else {
            emptyText.setText(getString(R.string.no_data_found));
        }
        ImageView favorites = (ImageView) findViewById(R.id.img_favorites);
        // Opens the favourites screen with the "-999" id and passes select mode along. Its result
        // is also forwarded by onActivityResult.
        favorites.setOnClickListener(v -> {
            final ShayariCategoryData shayariCategoryData = new ShayariCategoryData();
            shayariCategoryData.id = "-999";
            shayariCategoryData.name = getString(R.string.title_favourite);

            Logger.logDebug(logTag, "shayariCategoryData.id:" + shayariCategoryData.id);

            logEvent("category_action", "button_click", shayariCategoryData.name);

            processDirectAd(() -> {
                Intent lIntent = new Intent(getActivity(), ShayariListFavouriteActivity.class);
                lIntent.putExtra("category_id", shayariCategoryData.id);
                lIntent.putExtra("is_select", selectMode);
                startActivityForResult(lIntent, 888);
            });
        });

        // Loading starts from the local cache. The server is queried only if that cache comes back
        // empty for a non-favourites category.
        loadLocalShayaris();
        loadNativeBannerAd();
        checkProcessAdWithDelay();
    }

    @Override
    public void onDestroy() {
        // A running request is cancelled, the loading dialog dismissed, parsed response data
        // dropped and the adapter detached; errors are logged so super.onDestroy still runs.
        try {
            if (httpClient != null) {
                httpClient.cancelRequests(getActivity(), true);
            }
            showProgressDialog(false);
            responseText = null;
            listType = null;
            parsedResponse = null;
            shayariAdapter.release();

            shayariList.removeAllViewsInLayout();
            shayariList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Publishes the list on MyApplication. Any failure, including an application class that does
     * not match the cast, is only logged.
     */
    public void saveShayariToApp(final Context pContext, final ArrayList<ShayariData> pShayaris) {
        try {
            MyApplication lApp = (MyApplication) pContext.getApplicationContext();
            lApp.setShayariList(pShayaris);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Replaces the contents of shayariItems with the list held by the application object.
     */
    public void loadShayariFromApp(final Context pContext) {
        try {
            MyApplication lApp = (MyApplication) pContext.getApplicationContext();

            shayariItems.clear();
            shayariItems.addAll(lApp.getShayariList());
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Empties the list before the task refills it, so rows are not doubled.
     */
    public void loadLocalShayaris() {
        try {
            shayariItems.clear();

            LoadLocalShayariTask lDataLoader = new LoadLocalShayariTask();
            lDataLoader.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore() {
        hasMore = true;
    }

    public void clearHasMore() {
        hasMore = false;
    }

    /**
     * Loads cached rows on a worker thread. Its Boolean result says whether server paging may
     * continue: false for favourites, true for any other category.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadLocalShayariTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // This local variable shadows the field. The field itself is changed only through
            // setHasMore and clearHasMore on the main thread.
            boolean hasMore = false;
            try {
                if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
                    shayariItems.addAll(shayariDb.getFavouriteShayaris());
                } else {
                    shayariItems.addAll(shayariDb.getShayarisByCategory(categoryId));
                    Logger.logDebug(logTag, "shayariDatas:" + shayariItems.size());

                    // Favourite status is looked up per row, so each cached item shows its current
                    // favourite flag.
                    if (shayariItems.size() > 0) {
                        for (int i = 0; i < shayariItems.size(); i++) {
                            shayariItems.get(i).is_favourite = shayariDb.isFavourite(shayariItems.get(i));
                        }
                    }
                }
                // Round-trips the list through the application object, so shayariItems ends up
                // holding whatever MyApplication returns.
                saveShayariToApp(getActivity(), shayariItems);
                loadShayariFromApp(getActivity());

                if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
                    hasMore = false;
                } else {
                    hasMore = true;
                }
            } catch (Exception e) {
                Logger.logError(e);
            }

            return hasMore;
        }

        @Override
        protected void onPostExecute(Boolean hasMore) {
            super.onPostExecute(hasMore);

            showProgressDialog(false);
            try {
                // For favourites, whatever was found is shown (possibly the empty message) and
                // paging is switched off.
                if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
                    refreshList();

                    clearHasMore();
                } else {
                    if (shayariItems.size() > 0) {
                        refreshList();
                        // The flag is set from a posted runnable, so it changes only after the
                        // queued view work of the refresh.
                        shayariList.post(() -> {
                            if (!hasMore) {
                                clearHasMore();
                            } else {
                                setHasMore();
                            }
                        });
                    } else {
                        // An empty cache triggers a server fetch, offset by the adapter's current
                        // item count.
                        fetchShayariFromServer();
                    }
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    /**
     * Sends one page request to the server when a network is available. Clearing hasMore first
     * blocks further scroll-triggered fetches until this request has been parsed. Without a
     * network, paging stops and an alert is shown instead.
     */
    private void fetchShayariFromServer() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                // The offset is the number of items already in the adapter. For example, 20 shown
                // items sends "20", so the next page follows them.
                RequestParams params = ApiRequests.buildShayariParams(getActivity(), categoryId, String.valueOf(shayariAdapter.getItemCount()));
                clearHasMore();
                if (httpClient != null) {
                    httpClient.cancelRequests(getActivity(), true);
                }
                // These arguments leave the no-HTTP-response workaround off and use ports 80 and
                // 443.
                httpClient = new AsyncHttpClient(false, 80, 443);

                AppUtils.configureHttpClient(getActivity(), httpClient, true);

                httpClient.post(getActivity(), ApiRequests.getShayariUrl(), params, new ShayariResponseHandler());
            } catch (Exception e) {
                Logger.logError(e);
            }
        } else {
            clearHasMore();
            DialogHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    /**
     * Collects the response of one page request and hands it to ParseShayariResponseTask once the
     * request finishes.
     */
    private class ShayariResponseHandler extends AsyncHttpResponseHandler {

        public ShayariResponseHandler() {
        }

        @Override
        public void onStart() {
            super.onStart();
            // The dialog stays up through the parse step and is hidden in
            // ParseShayariResponseTask.onPostExecute.
            showProgressDialog(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                // The body is only decoded and stored here. Parsing happens off the main thread
                // after onFinish.
                responseText = new String(response, "UTF-8");

                if (responseText.length() > 0) {
                    Logger.logDebug(logTag, "ShayariResponceHandler response:" + responseText);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
            try {
                // onFinish parses after a failure too: the previous page must not be added again.
                responseText = null;
                Logger.logDebug(logTag, "error:" + error.getMessage());
                showProgressDialog(false);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            Logger.logDebug(logTag, "onFinish:Call");
            if (!hasMore()) {
                ParseShayariResponseTask lDataLoader = new ParseShayariResponseTask();
                lDataLoader.execute();
            } else {
                showProgressDialog(false);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ParseShayariResponseTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logger.logDebug(logTag, "onPreExecute:Call");
            showProgressDialog(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean hasMore = false;
            try {
                if (responseText != null && responseText.length() > 0) {
                    listType = new TypeToken<ShayariDataList>() {
                    }.getType();
                    parsedResponse = new Gson().fromJson(responseText, listType);

                    // For example, status 1 with 13 items appends all 13 and turns paging off.
                    // Status 1 with 20 items turns paging on, so scrolling near the end requests
                    // the next 20.
                    if (parsedResponse != null && (parsedResponse.statuscode == 0)) {
                        hasMore = false;
                    } else if (parsedResponse != null && (parsedResponse.statuscode == 1) && (parsedResponse.shayariDatas != null) && (!parsedResponse.shayariDatas.isEmpty())) {
                        for (int i = 0; i < parsedResponse.shayariDatas.size(); i++) {
                            shayariDb.saveShayari(parsedResponse.shayariDatas.get(i), categoryId);

                            parsedResponse.shayariDatas.get(i).is_favourite = shayariDb.isFavourite(parsedResponse.shayariDatas.get(i));

                            shayariItems.add(parsedResponse.shayariDatas.get(i));
                        }

                        saveShayariToApp(getActivity(), shayariItems);
                        loadShayariFromApp(getActivity());

                        // A full page of 20 items means more may be available
                        if (parsedResponse.shayariDatas.size() >= 20) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logError(e);
            }

            return hasMore;
        }

        @Override
        protected void onPostExecute(Boolean hasMore) {
            super.onPostExecute(hasMore);
            Logger.logDebug(logTag, "onPostExecute:Call");
            showProgressDialog(false);
            // The list is refreshed even when nothing was added, so the empty message shows if the
            // list is still empty.
            refreshList();

            shayariList.post(() -> {
                if (!hasMore) {
                    clearHasMore();
                } else {
                    setHasMore();
                }
            });
        }
    }

    /**
     * Shows the empty message only when there are no items, then hands the current list to the
     * adapter.
     */
    private void refreshList() {
        try {
            if (shayariItems == null || shayariItems.size() <= 0) {
                if (emptyText.getVisibility() == View.GONE) {
                    emptyText.setVisibility(View.VISIBLE);
                }
            } else {
                if (emptyText.getVisibility() == View.VISIBLE) {
                    emptyText.setVisibility(View.GONE);
                }
            }
            shayariAdapter.setItems(shayariItems);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Lazily builds one non-cancelable, title-less dialog with a transparent background, a loading
     * message and a ProgressDrawable spinner, then shows it if it is not already showing. Hiding
     * cancels and hides it but keeps the instance for reuse. Errors are logged, never thrown.
     */
    private void showProgressDialog(boolean pShow) {
        Window window;
        if (pShow) {
            try {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView message = (TextView) window.findViewById(R.id.txt_message);
                        message.setText(getString(R.string.loading));
                        ProgressBar wheel = (ProgressBar) window.findViewById(R.id.custom_progress);
                        wheel.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {
                try {
                    Logger.logError(e);
                } catch (Exception e2) {
                    Logger.logError(e2);
                }
            }
        } else {
            try {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            } catch (Exception e3) {
                try {
                    Logger.logError(e3);
                } catch (Exception e4) {
                    Logger.logError(e4);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 888 && resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("shayari_path")) {
            String lShayariPath = data.getStringExtra("shayari_path");
            if (lShayariPath != null && lShayariPath.length() != 0) {
                try {
                    Intent lIntent = new Intent();
                    lIntent.putExtra("shayari_path", lShayariPath);

                    setResult(RESULT_OK, lIntent);
                    finish();
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
        }
    }
}
