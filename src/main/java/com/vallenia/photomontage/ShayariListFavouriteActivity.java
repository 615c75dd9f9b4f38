/*
 * Lists shayari for one category, or the favourites when the category id is "-999", loading first
 * from the local database and then page by page from the server. LocalLoadTask fills shayariDatas
 * on a background thread and, if a category has no stored rows, calls loadNextPage, whose
 * ResponseHandler keeps the raw JSON for ResponseParseTask to parse, save and append. The hasMore
 * flag gates paging: loadNextPage clears it before each request and only a parse that yields a
 * full page sets it again, so scrolling starts no new request until the current one has been
 * parsed. With is_select set, a tapped item's plain-text title is returned as the "shayari_path"
 * result, and results with that key from screens started here are passed back up the same way.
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
import com.vallenia.photomontage.ads.AppUtils;
import com.vallenia.photomontage.ads.Logger;
import com.vallenia.photomontage.ads.ScrollPositions;
import com.vallenia.photomontage.adapter.ShayariAdapter;
import com.vallenia.photomontage.config.ApiRequests;
import com.vallenia.photomontage.database.CacheCleaner;
import com.vallenia.photomontage.progress.ProgressDrawable;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShayariListFavouriteActivity extends LocalBaseActivity
{
    /**
     * Sent with each page request and used as the key under which fetched rows are saved; "-999"
     * switches loading and the empty message to the favourites.
     */
    private String categoryId;
    private String tag = ShayariListFavouriteActivity.class.getSimpleName();

    private Dialog progressDialog;

    private RecyclerView shayariList;

    /**
     * Raw body of the latest response, written by ResponseHandler and read by ResponseParseTask;
     * null after a failed request, which the parse treats as no data.
     */
    private String responseJson;
    /**
     * Local store used for the saved rows of each category, the favourites list and each row's
     * favourite flag.
     */
    private CacheCleaner favouriteDatabase;
    private TextView emptyText;

    private ShayariDataList shayariDataList;
    private Type responseType;

    /**
     * Client of the request in flight; a new one is made for every page, and the previous one is
     * cancelled before it and in onDestroy.
     */
    private AsyncHttpClient httpClient;
    /**
     * When true, tapping an item returns its title to the caller instead of opening the detail
     * screen.
     */
    private boolean isSelect = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 888 is the request code used for both the detail screen and the nested favourites list,
        // so a pick made in either lands here; a non-empty "shayari_path" becomes this screen's
        // own result and it closes, letting the value pass up through a chain of these lists.
        if (requestCode == 888 && resultCode == Activity.RESULT_OK)
        {
            if (data != null && data.getExtras() != null && data.getExtras().containsKey("shayari_path"))
            {
                String shayariPath = data.getStringExtra("shayari_path");
                if (shayariPath != null && shayariPath.length() != 0)
                {
                    try
                    {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("shayari_path", shayariPath);
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                    catch (Exception ex)
                    {
                        Logger.logError(ex);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ThemeHelper.apply(this);
        setContentView(R.layout.activity_shayari_list);
        setActivity(this);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }

        // Without a category_id extra a fixed default category is loaded.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("category_id"))
        {
            categoryId = getIntent().getExtras().getString("category_id");
        }
        else
        {
            categoryId = "212";
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("is_select"))
        {
            isSelect = getIntent().getExtras().getBoolean("is_select",false);
        }

        Logger.logInfo(tag, "category_id:" + categoryId);

        favouriteDatabase = new CacheCleaner(getActivity());

        emptyText = findViewById(R.id.txt_no_shayari);
        emptyText.setVisibility(View.GONE);
        shayariList = findViewById(R.id.list_shayari);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL, false);
        shayariList.setLayoutManager(linearLayoutManager);
        shayariList.setItemAnimator(new DefaultItemAnimator());
        shayariList.addOnScrollListener(scrollListener);
        adapter = new ShayariAdapter(getActivity());
        shayariList.setAdapter(adapter);
        // The click gives an adapter position; refreshList passes shayariDatas to the adapter, so
        // the position is looked up in that list.
        adapter.setOnItemClickListener(position ->
        {
            if (isSelect)
            {
                try
                {
                    // Html.fromHtml strips the markup from the title, using the two-argument form
                    // from API 24 on; the hidden empty-state view is reused to hold the converted
                    // text, which is read back as a String and returned before the screen closes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        emptyText.setText(Html.fromHtml(shayariDatas.get(position).title, Html.FROM_HTML_MODE_LEGACY));
                    }
                    else
                    {
                        emptyText.setText(Html.fromHtml(shayariDatas.get(position).title));
                    }
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("shayari_path", emptyText.getText().toString());
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
                catch (Exception ex)
                {
                    Logger.logError(ex);
                }
            }
            else
            {
                // Otherwise the detail screen opens at this position, launched inside the callback
                // given to processDirectAd; request code 888 routes its result to
                // onActivityResult.
                processDirectAd(() ->
                {
                    Intent intent = new Intent(getActivity(), ShayariActivity.class);
                    intent.putExtra("category_id", categoryId);
                    intent.putExtra("status_position", position);
                    startActivityForResult(intent, 888);
                });
            }
        });

        // "-999" is the pseudo-category holding the favourites
        if (categoryId!=null && categoryId.equalsIgnoreCase("-999"))
        {
            emptyText.setText(getString(R.string.no_favourite_data));
        }
        else
        {
            emptyText.setText(getString(R.string.no_data_found));
        }

        ImageView favoritesBtn = findViewById(R.id.img_favorites);
        // Opens another instance of this screen on the favourites category, again with request
        // code 888, so a result produced there comes back through onActivityResult.
        favoritesBtn.setOnClickListener(v ->
        {
            ShayariCategoryData shayariCategoryData = new ShayariCategoryData();
            shayariCategoryData.id = "-999";
            shayariCategoryData.name = getString(R.string.title_favourite);
            Logger.logInfo(tag, "shayariCategoryData.id:" + shayariCategoryData.id);
            logEvent("category_action", "button_click", shayariCategoryData.name);

            processDirectAd(() -> {
                Intent intent = new Intent(getActivity(), ShayariListFavouriteActivity.class);
                intent.putExtra("category_id", shayariCategoryData.id);
                startActivityForResult(intent, 888);
            });
        });

        // The local store is read first; the network is used only if a category has no stored
        // rows, or later when scrolling near the end.
        loadLocalShayaris();
        loadNativeBannerAd();
        checkProcessAdWithDelay();
    }

    @Override
    public void onDestroy()
    {
        // Pending requests are cancelled first so their callbacks stop touching the list and
        // dialog; errors are caught so that super.onDestroy, which Android requires, still runs.
        try
        {
            if (httpClient != null)
            {
                httpClient.cancelRequests(getActivity(), true);
            }
            showProgressDialog(false);
            responseJson = null;
            responseType = null;
            shayariDataList = null;
            adapter.release();
            shayariList.removeAllViewsInLayout();
            shayariList.setAdapter(null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    private void refreshList()
    {
        try
        {
            // The empty message shows only when nothing is listed; for example, a category with no
            // stored rows whose first request failed ends here with size 0 and the message
            // visible.
            if (shayariDatas != null && shayariDatas.size() > 0)
            {
                if (emptyText.getVisibility() == View.VISIBLE)
                {
                    emptyText.setVisibility(View.GONE);
                }
            }
            else
            {
                if (emptyText.getVisibility() == View.GONE)
                {
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
            adapter.setItems(shayariDatas);
        }
        catch (Exception ex)
        {
            Logger.logError(ex);
        }
    }

    private void loadNextPage()
    {
        if (AppUtils.isNetworkAvailable(getActivity()))
        {
            try
            {
                // The adapter's current item count goes into the request as the number of rows
                // already shown, e.g. "20" after one full page.
                RequestParams params = ApiRequests.buildShayariParams(getActivity(), categoryId, String.valueOf(adapter.getItemCount()));
                // Clearing the flag before sending keeps further scroll events from starting a
                // second request while this one runs; ResponseParseTask sets it again only for a
                // full page.
                clearHasMore();
                // Only one request is kept: an earlier one still running is cancelled before the
                // new client is created.
                if (httpClient != null)
                {
                    httpClient.cancelRequests(getActivity(), true);
                }
                httpClient = new AsyncHttpClient(true, 80, 443);
                AppUtils.configureHttpClient(getActivity(), httpClient, true);
                httpClient.post(getActivity(), ApiRequests.getShayariUrl(), params, new ResponseHandler());
            }
            catch (Exception ex)
            {
                Logger.logError(ex);
            }
        }
        else
        {
            // Offline, the flag stays cleared, so scrolling will not try again on this screen; the
            // user only sees the connection alert.
            clearHasMore();
            DialogHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    /**
     * The library calls onStart, then onSuccess or onFailure, then onFinish; the success and
     * failure hooks only record the body, and parsing is started from onFinish.
     */
    private class ResponseHandler extends AsyncHttpResponseHandler
    {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes)
        {
            try
            {
                // The body is decoded as UTF-8 and kept for ResponseParseTask; an empty body is
                // later treated as no data and ends paging.
                responseJson = new String(responseBytes, "UTF-8");
                if (responseJson.length() > 0)
                {
                    Logger.logInfo(tag, "ShayariResponceHandler response:" + responseJson);
                }
            }
            catch (Exception ex)
            {
                Logger.logError(ex);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
        {
            try
            {
                // onFinish parses after a failure too: the previous page must not be added again.
                responseJson = null;
                Logger.logInfo(tag, "error:" + error.getMessage());
                showProgressDialog(false);
            }
            catch (Exception ex)
            {
                Logger.logError(ex);
            }
        }

        @Override
        public void onStart()
        {
            super.onStart();
            // The dialog appears as the request begins; ResponseParseTask's own show call then
            // finds it already visible and does nothing.
            showProgressDialog(true);
        }

        @Override
        public void onFinish()
        {
            super.onFinish();
            Logger.logInfo(tag, "onFinish:Call");
            // hasMore() returns the flag that loadNextPage cleared. So the parse
            // normally runs; if the flag was set again meanwhile, only the dialog is hidden.
            if (!hasMore())
            {
                new ResponseParseTask().execute();
            }
            else
            {
                showProgressDialog(false);
            }
        }
    }

    /**
     * Parses responseJson off the main thread into a ShayariDataList and appends its rows; the
     * Boolean result says whether another page may exist.
     */
    @SuppressLint("StaticFieldLeak")
    private class ResponseParseTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... params)
        {
            try
            {
                boolean hasMore = false;
                if (responseJson != null && responseJson.length() > 0)
                {
                    responseType = new com.google.gson.reflect.TypeToken<ShayariDataList>()
                    {
                    }.getType();
                    shayariDataList = new com.google.gson.Gson().fromJson(responseJson, responseType);

                    // Status code 0, any code other than 1, an empty row list, a missing body or a
                    // parse error all give false, which ends paging; with code 1, 20 rows give
                    // true and 13 give false.
                    if (shayariDataList != null && shayariDataList.statuscode == 0)
                    {
                        return false;
                    }
                    else if (shayariDataList != null && shayariDataList.statuscode == 1)
                    {
                        if (shayariDataList.shayariDatas != null && !shayariDataList.shayariDatas.isEmpty())
                        {
                            // Each row is saved under categoryId, has its favourite flag read back
                            // from the database, and is appended after the rows already listed.
                            for (int i = 0; i < shayariDataList.shayariDatas.size(); i++)
                            {
                                favouriteDatabase.saveShayari(shayariDataList.shayariDatas.get(i), categoryId);
                                shayariDataList.shayariDatas.get(i).is_favourite = favouriteDatabase.isFavourite(shayariDataList.shayariDatas.get(i));
                                shayariDatas.add(shayariDataList.shayariDatas.get(i));
                            }
                            // The grown list is stored on the application object and then copied
                            // back into shayariDatas through restoreShayaris.
                            cacheShayaris(getActivity(), shayariDatas);
                            restoreShayaris(getActivity());
                            // a full page of 20 means more may follow
                            hasMore = shayariDataList.shayariDatas.size() >= 20;
                        }
                        else
                        {
                            return false;
                        }
                    }
                    else
                    {
                        return false;
                    }
                }
                else
                {
                    return false;
                }
                return hasMore;
            }
            catch (Exception ex)
            {
                Logger.logError(ex);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean hasMore)
        {
            // Hides the dialog and shows the updated rows first, then queues the flag change on
            // the list, so it takes effect only after refreshList has run.
            super.onPostExecute(hasMore);
            Logger.logInfo(tag, "onPostExecute:Call");
            showProgressDialog(false);
            refreshList();
            shayariList.post(() ->
            {
                if (!hasMore)
                {
                    clearHasMore();
                }
                else
                {
                    setHasMore();
                }
            });
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            Logger.logInfo(tag, "onPreExecute:Call");
            showProgressDialog(true);
        }
    }

    /**
     * Fills shayariDatas from the database in the background; the result is true for a real
     * category, meaning paging may continue, and false for the favourites, which are never fetched
     * from the server.
     */
    @SuppressLint("StaticFieldLeak")
    private class LocalLoadTask extends AsyncTask<Void, Void, Boolean>
    {

        @Override
        protected Boolean doInBackground(Void... voids)
        {
            try
            {
                if (categoryId!=null && categoryId.equalsIgnoreCase("-999"))
                {
                    shayariDatas.addAll(favouriteDatabase.getFavouriteShayaris());
                }
                else
                {
                    shayariDatas.addAll(favouriteDatabase.getShayarisByCategory(categoryId));
                    Logger.logInfo(tag, "shayariDatas:" + shayariDatas.size());
                    if (shayariDatas.size() > 0)
                    {
                        for (int i = 0; i < shayariDatas.size(); i++)
                        {
                            // Each stored row's favourite flag is re-read with isFavourite before
                            // the rows are shown.
                            shayariDatas.get(i).is_favourite = favouriteDatabase.isFavourite(shayariDatas.get(i));
                        }
                    }
                }
                cacheShayaris(getActivity(), shayariDatas);
                restoreShayaris(getActivity());
                // The return value only controls paging: favourites never page, and a category
                // pages unless an exception occurred, which falls through to false.
                if (categoryId!=null && categoryId.equalsIgnoreCase("-999"))
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
            catch (Exception ex)
            {
                Logger.logError(ex);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean hasMore)
        {
            super.onPostExecute(hasMore);
            showProgressDialog(false);
            try
            {
                // Favourites are shown as loaded, with paging off; a category with stored rows is
                // shown and its flag set after the post; an empty category, including one whose
                // load failed, goes to the network for its first page.
                if (categoryId!=null && categoryId.equalsIgnoreCase("-999"))
                {
                    refreshList();
                    clearHasMore();
                }
                else if (shayariDatas.size() > 0)
                {
                    refreshList();
                    shayariList.post(() ->
                    {
                        if (!hasMore)
                        {
                            clearHasMore();
                        }
                        else
                        {
                            setHasMore();
                        }
                    });
                }
                else
                {
                    loadNextPage();
                }
            }
            catch (Exception ex)
            {
                Logger.logError(ex);
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showProgressDialog(true);
        }
    }

    /**
     * Restarts loading from the database; clearing first stops the addAll calls in LocalLoadTask
     * from appending rows a second time.
     */
    public void loadLocalShayaris()
    {
        try
        {
            shayariDatas.clear();
            new LocalLoadTask().execute();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Requests the next page as the user nears the end of the list.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);
            ScrollPositions scrollPositions = ScrollPositions.from(recyclerView);

            // For example, 40 items, 8 attached rows and the first visible at position 27 give 8 +
            // 27 = 35 >= 40 - 5, so a page is requested if hasMore is set.
            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = scrollPositions.getItemCount();

            // load the next page when within 5 items of the end
            if ((visibleItemCount + scrollPositions.findFirstVisibleItemPosition() >= totalItemCount - 5))
            {
                // loadNextPage clears hasMore synchronously, so the many scroll events that follow
                // start no further requests.
                if (hasMore())
                {
                    loadNextPage();
                }
            }
        }
    };

    /**
     * Hands the list to the MyApplication instance; if the application context is not a
     * MyApplication, the cast fails and the error is only logged.
     */
    public void cacheShayaris(Context context, ArrayList<ShayariData> shayaris)
    {
        try
        {
            MyApplication shayariApplication = (MyApplication) context.getApplicationContext();
            shayariApplication.setShayariList(shayaris);
        }
        catch (Exception ex)
        {
            Logger.logError(ex);
        }
    }

    /**
     * Replaces the contents of shayariDatas with the list held by the application object.
     */
    public void restoreShayaris(Context context)
    {
        try
        {
            MyApplication shayariApplication = (MyApplication) context.getApplicationContext();
            shayariDatas.clear();
            shayariDatas.addAll(shayariApplication.getShayariList());
        }
        catch (Exception ex)
        {
            Logger.logError(ex);
        }
    }

    /**
     * Whether another page may be requested; starts false, is set only by the posted runnables
     * after a load that reports more, and is cleared before each request and after any load
     * without more.
     */
    private boolean hasMore = false;
    private ArrayList<ShayariData> shayariDatas = new ArrayList<>();
    private ShayariAdapter adapter;

    public boolean hasMore()
    {
        return hasMore;
    }

    public void setHasMore()
    {
        hasMore = true;
    }

    public void clearHasMore()
    {
        hasMore = false;
    }

    /**
     * The dialog is built once, on first show, and reused: no title, not cancellable by the user,
     * a transparent background, a loading text and a ProgressDrawable spinner; later calls only
     * show it if it is hidden.
     */
    private void showProgressDialog(boolean loading)
    {
        try
        {
            if (loading)
            {
                if (progressDialog == null)
                {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null)
                    {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView loadingText = window.findViewById(R.id.txt_message);
                        loadingText.setText(getString(R.string.loading));
                        ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                        ProgressDrawable mProgressDrawable = new ProgressDrawable();
                        progressBar.setIndeterminateDrawable(mProgressDrawable);
                    }
                }
                if (!progressDialog.isShowing())
                {
                    progressDialog.show();
                }
            }
            else
            {
                // Hiding before the first show does nothing, because no dialog exists yet.
                if (progressDialog != null)
                {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        }
        catch (Exception ex)
        {
            try
            {
                Logger.logError(ex);
            }
            catch (Exception ex1)
            {
                Logger.logError(ex1);
            }
        }
    }
}
