/*
 * Binds IdeasCategoryData to cell_ideas_category cells, each a TextView showing category_name.
 */
package com.vallenia.photomontage.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.objects.IdeasCategoryData;
import com.app.diwaligreetingcardmaker.R;

import java.util.ArrayList;

/**
 * The idea categories of IdeasCategoryActivity: one cell with the name per category. A tap hands
 * that category to the listener.
 */
public class IdeasCategoryAdapter extends ItemListAdapter<IdeasCategoryData> {

    /**
     * Lets screens receive the tapped category itself rather than a position.
     */
    public interface OnCategoryClickListener {
        void onItemClick(IdeasCategoryData data);
    }

    private final Activity activity;

    public IdeasCategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnItemClickListener(OnCategoryClickListener listener) {
        // Reads the category back from the tapped view's tag rather than by position, so the
        // listener gets exactly the category that view shows.
        setOnItemClickListener((position, view) -> listener.onItemClick((IdeasCategoryData) view.getTag()));
    }

    public void setItems(ArrayList<IdeasCategoryData> categories) {
        replaceItems(categories);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.cell_ideas_category, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        IdeasCategoryData category = items.get(position);
        ((TextView) holder.itemView).setText(category.category_name);
        // Sets the tag that the listener above casts back, so the two must keep the same type.
        bindClick(holder, holder.itemView, category);
    }
}
