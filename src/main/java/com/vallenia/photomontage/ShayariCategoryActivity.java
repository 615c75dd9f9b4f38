/*
 * Shows shayari categories in a two-column grid, parsed from the JSON stored in the "meta_data"
 * preference. Tapping a category, or the favourites button, first runs processDirectAd and then
 * opens a list screen with request code 888, passing a category id. Only a RESULT_OK reply to that
 * code with a non-empty "shayari_path" is handed up to this screen's own caller, and then this
 * screen finishes. The "is_select" launch extra is only passed on to the category list screen.
 */
package com.vallenia.photomontage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.MetaDataCategory;
import com.android.objects.ShayariCategoryData;
import com.app.diwaligreetingcardmaker.R;
import com.vallenia.photomontage.adapter.ShayariCategoryAdapter;
import com.vallenia.photomontage.ads.AdCompletionCallback;
import com.vallenia.photomontage.ads.AppUtils;
import com.vallenia.photomontage.ads.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShayariCategoryActivity extends LocalBaseActivity {

    private RecyclerView recyclerView;
    private TextView emptyTextView;
    private ShayariCategoryAdapter adapter;
    private String tag = ShayariCategoryActivity.class.getSimpleName();
    private String metaData;
    private Type metaDataType;
    private MetaDataCategory metaDataCategory;
    private ArrayList<ShayariCategoryData> categories = new ArrayList<>();
    /**
     * Read from the "is_select" launch extra and forwarded unchanged to ShayariListActivity. The
     * favourites screen does not receive it.
     */
    private boolean isSelect = false;

    /**
     * The empty-state text is visible exactly when there are no categories. The adapter is always
     * handed the same list instance.
     */
    private void refreshList() {
        if (categories != null && categories.size() > 0) {
            if (emptyTextView.getVisibility() == View.VISIBLE) {
                emptyTextView.setVisibility(View.GONE);
            }
        } else {
            if (emptyTextView.getVisibility() == View.GONE) {
                emptyTextView.setVisibility(View.VISIBLE);
            }
        }
        adapter.setCategories(categories);
    }

    /**
     * If the preference is empty, or the parsed data has a null or empty subcategory list,
     * categories keeps its previous contents. On first load that means an empty list and the
     * empty-state text.
     */
    private void loadCategories() {
        metaData = AppUtils.getStringPreference(getActivity(), "meta_data", "");
        if (metaData != null && metaData.length() > 0) {
            Logger.debug(tag, "response:" + metaData);

            metaDataType = new com.google.gson.reflect.TypeToken<MetaDataCategory>() {
            }.getType();
            metaDataCategory = new com.google.gson.Gson().fromJson(metaData, metaDataType);
            if (metaDataCategory != null) {
                if (metaDataCategory.shayariSubCategoryDataArrayList != null && !metaDataCategory.shayariSubCategoryDataArrayList.isEmpty()) {
                    // The list is replaced only when new data is non-empty, so an empty parse
                    // never wipes categories that were already loaded.
                    categories.clear();
                    categories.addAll(metaDataCategory.shayariSubCategoryDataArrayList);
                }
            }
        }

        refreshList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 888 is the request code for both list screens opened from this activity.
        if (requestCode == 888) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.getExtras() != null && data.getExtras().containsKey("shayari_path")) {
                        String shayariPath = data.getStringExtra("shayari_path");

                        // A missing or empty text leaves this screen open and sets no result.
                        if (shayariPath == null || shayariPath.length() == 0) {
                            return;
                        }

                        try {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("shayari_path", shayariPath);
                            // The text is forwarded under the same "shayari_path" key, so this
                            // screen's caller reads the same extra.
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.apply(this);
        setContentView(R.layout.activity_shayari_category);
        setActivity(ShayariCategoryActivity.this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("is_select")) {
            isSelect = getIntent().getExtras().getBoolean("is_select", false);
        }

        emptyTextView = findViewById(R.id.txt_no_shayari_category);
        emptyTextView.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.list_shayari_category);
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new ShayariCategoryAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new IItemClick() {
            @Override
            public void onClick(final ShayariCategoryData shayariCategoryData) {
                if (shayariCategoryData != null) {
                    Logger.debug(tag, "shayariCategoryData.id:" + shayariCategoryData.id);

                    // The category name is the label of the analytics event.
                    logEvent("category_action", "button_click", shayariCategoryData.name);

                    processDirectAd(new AdCompletionCallback() {
                        @Override
                        public void onAdCompleted() {
                            Intent intent = new Intent(getActivity(), ShayariListActivity.class);
                            // The category id is passed together with the selection flag, and the
                            // result comes back under request code 888.
                            intent.putExtra("category_id", shayariCategoryData.id);
                            intent.putExtra("is_select", isSelect);
                            startActivityForResult(intent, 888);
                        }
                    });
                }
            }
        });

        ImageView img_favorites = findViewById(R.id.img_favorites);
        img_favorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final ShayariCategoryData shayariCategoryData = new ShayariCategoryData();
                // A fixed id marks the favourites pseudo-category, which opens the favourites list
                // instead of ShayariListActivity.
                shayariCategoryData.id = "-999";
                shayariCategoryData.name = getString(R.string.title_favourite);

                Logger.debug(tag, "shayariCategoryData.id:" + shayariCategoryData.id);

                logEvent("category_action", "button_click", shayariCategoryData.name);

                processDirectAd(new AdCompletionCallback() {
                    @Override
                    public void onAdCompleted() {
                        Intent intent = new Intent(getActivity(), ShayariListFavouriteActivity.class);
                        intent.putExtra("category_id", shayariCategoryData.id);
                        // Uses request code 888 too, so a text picked from favourites is forwarded
                        // in the same way.
                        startActivityForResult(intent, 888);
                    }
                });
            }
        });

        // Runs after adapter and emptyTextView exist, because refreshList uses both.
        loadCategories();

        loadBannerAd();

        checkProcessAdWithDelay();
    }

    @Override
    public void onDestroy() {
        // Clearing and releasing sit inside a try, so a failure here still lets super.onDestroy
        // run below.
        try {
            metaData = null;
            metaDataType = null;
            metaDataCategory = null;

            categories.clear();

            adapter.release();

            // The views are removed before the adapter is detached from the RecyclerView.
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }
}
