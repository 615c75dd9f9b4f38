/*
 * Binds ShayariCategoryData to item_shayari_category cells, each a TextView showing name.
 */
package com.vallenia.photomontage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.objects.ShayariCategoryData;
import com.app.diwaligreetingcardmaker.R;
import com.vallenia.photomontage.IItemClick;

import java.util.ArrayList;

/**
 * Grid cells of the shayari categories, each showing its name. A tap hands the category to the
 * IItemClick listener.
 */
public class ShayariCategoryAdapter extends ItemListAdapter<ShayariCategoryData> {

    private final Context context;

    public ShayariCategoryAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(IItemClick onItemClick) {
        // Reads the category from the tapped view's tag, which bindClick set from the same list,
        // so the position is not needed.
        setOnItemClickListener((position, view) -> onItemClick.onClick((ShayariCategoryData) view.getTag()));
    }

    public void setCategories(ArrayList<ShayariCategoryData> categories) {
        replaceItems(categories);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the context given at construction, not the parent's.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_shayari_category, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ShayariCategoryData category = items.get(position);
        ((TextView) holder.itemView).setText(category.name);
        // The cell is its own click target, and its tag must stay a ShayariCategoryData for the
        // cast above.
        bindClick(holder, holder.itemView, category);
    }
}
