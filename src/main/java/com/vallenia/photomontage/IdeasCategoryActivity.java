/*
 * Shows the idea categories stored as JSON in the "meta_data" preference in a two-column grid, and
 * opens the idea list for a tapped category. onCreate wires the views and the click listener.
 * loadCategories then parses the preference into the categories list, and refreshViews passes that
 * list to the adapter. A tap needs a network connection and goes through processDirectAd before
 * IdeasListActivity starts for REQUEST_IDEAS. An image path that comes back from that screen is
 * handed on to this activity's own caller.
 */
package com.vallenia.photomontage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.IdeasCategoryData;
import com.android.objects.MetaDataCategory;
import com.app.diwaligreetingcardmaker.R;
import com.vallenia.photomontage.adapter.IdeasCategoryAdapter;
import com.vallenia.photomontage.ads.AppUtils;
import com.vallenia.photomontage.ads.Logger;
import com.vallenia.photomontage.ads.RequestCodes;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class IdeasCategoryActivity extends LocalBaseActivity {

    private String tag = IdeasCategoryActivity.class.getSimpleName();

    private RecyclerView categoryRecycler;

    private TextView emptyText;

    private MetaDataCategory metaData;
    private Type metaType;
    private String metaJson;

    private IdeasCategoryAdapter categoryAdapter;

    /**
     * Backing list for the adapter; it is created once, only refilled by loadCategories and
     * emptied in onDestroy.
     */
    private ArrayList<IdeasCategoryData> categories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.apply(this);
        setContentView(R.layout.activity_ideas_category);
        setActivity(IdeasCategoryActivity.this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        emptyText = (TextView) findViewById(R.id.txt_no_ideas_category);
        // Stays hidden until refreshViews finds the category list empty.
        emptyText.setVisibility(View.GONE);
        categoryRecycler = (RecyclerView) findViewById(R.id.list_ideas_category);
        GridLayoutManager categoriesLayoutManager = new GridLayoutManager(getActivity(), 2);
        categoryRecycler.setLayoutManager(categoriesLayoutManager);
        categoryRecycler.setItemAnimator(new DefaultItemAnimator());
        categoryAdapter = new IdeasCategoryAdapter(getActivity());
        categoryRecycler.setAdapter(categoryAdapter);
        categoryRecycler.setHasFixedSize(true);
        categoryAdapter.setOnItemClickListener(data -> {
            if (data != null) {
                // Checked before logging or any ad handling, so an offline tap only shows the
                // connection alert and starts nothing.
                if (!AppUtils.isNetworkAvailable(getActivity())) {
                    DialogHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                    return;
                }
                try {
                    logEvent("category_action", "button_click", data.category_name);
                    // Navigation is handed to processDirectAd rather than started at once. The category
                    // id is the only extra passed on.
                    processDirectAd(() -> {
                            Intent intent = new Intent(getActivity(), IdeasListActivity.class);
                            intent.putExtra("category_id", data.category_id);
                            startActivityForResult(intent, RequestCodes.REQUEST_IDEAS);
                    });
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        });

        // Categories are read synchronously from preferences here, so the grid is filled before
        // the banner and delayed ad steps begin.
        loadCategories();
        loadBannerAd();
        checkProcessAdWithDelay();
    }

    /**
     * Switches the empty text to match the category list and hands the
     * list to the adapter.
     */
    private void refreshViews() {
        if (categories != null && categories.size() > 0) {
            if (emptyText.getVisibility() == View.VISIBLE)
                emptyText.setVisibility(View.GONE);
        } else {
            if (emptyText.getVisibility() == View.GONE)
                emptyText.setVisibility(View.VISIBLE);
        }
        categoryAdapter.setItems(categories);
    }

    private void loadCategories() {
        metaJson = AppUtils.getPreference(getActivity(), "meta_data", "");
        // A missing or empty preference skips parsing and leaves the list as it is, which at
        // creation is empty, so refreshViews shows the empty text.
        if (metaJson != null && metaJson.length() > 0) {
            Logger.debug(tag, "response:" + metaJson);
            metaType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaData = new Gson().fromJson(metaJson, metaType);
            if (metaData != null) {
                // The list is replaced only when the parsed category array has entries; a null or
                // empty array keeps the current contents.
                if (metaData.ideasSubCategoryDataArrayList != null && !metaData.ideasSubCategoryDataArrayList.isEmpty()) {
                    categories.clear();
                    categories.addAll(metaData.ideasSubCategoryDataArrayList);
                }
            }
        }
        refreshViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for REQUEST_IDEAS carrying a non-empty "image_path" is acted on; a
        // cancel or any other result leaves this screen open.
        if (requestCode == RequestCodes.REQUEST_IDEAS && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getExtras() != null && data.getExtras().containsKey("image_path")) {
                String path = data.getStringExtra("image_path");
                if (path != null && path.length() != 0) {
                    Logger.debug(tag, "image_path::" + path);
                    try {
                        Intent intent = new Intent();
                        intent.putExtra("image_path", path);
                        // The path is copied into a fresh Intent and returned with RESULT_OK
                        // before finishing, so the chain of idea screens closes back to whoever
                        // started this one.
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The cleanup is wrapped so that a failure in it still lets super.onDestroy run.
        try {
            metaData = null;
            metaType = null;
            metaJson = null;
            categories.clear();
            categoryAdapter.release();
            categoryRecycler.removeAllViewsInLayout();
            categoryRecycler.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }
}
