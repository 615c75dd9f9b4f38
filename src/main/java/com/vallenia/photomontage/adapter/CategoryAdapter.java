/*
 * Binds DirectoryCategoryData to row_directory_category rows, each row a TextView showing
 * category_name.
 */
package com.vallenia.photomontage.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.objects.DirectoryCategoryData;
import com.app.diwaligreetingcardmaker.R;

import java.util.ArrayList;

/**
 * The directory screen's row of category names. A tapped row's tag is its DirectoryCategoryData.
 */
public class CategoryAdapter extends ItemListAdapter<DirectoryCategoryData> {

    private final Activity activity;

    public CategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setCategories(ArrayList<DirectoryCategoryData> categories) {
        replaceItems(categories);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the activity rather than the parent's context, so rows take the activity's
        // theme.
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.row_directory_category, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        DirectoryCategoryData category = items.get(position);
        ((TextView) holder.itemView).setText(category.category_name);
        // The whole row is the click target. Its tag is the category, and the listener also
        // receives the position.
        bindClick(holder, holder.itemView, category);
    }
}
