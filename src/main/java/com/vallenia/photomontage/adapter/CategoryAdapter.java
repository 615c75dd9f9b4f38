package com.vallenia.photomontage.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.DirectoryCategoryData;
import com.app.diwaligreetingcardmaker.R;

import java.util.ArrayList;

/**
 * The directory screen's row of category names. A tapped row's tag is its DirectoryCategoryData.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    private final Activity activity;
    private ArrayList<DirectoryCategoryData> categories = new ArrayList<>();
    private ItemClickListener listener;

    public CategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setCategories(ArrayList<DirectoryCategoryData> categories) {
        this.categories = new ArrayList<>(categories);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void release() {
        categories.clear();
        listener = null;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_directory_category, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DirectoryCategoryData category = categories.get(position);
        holder.name.setText(category.category_name);
        holder.itemView.setTag(category);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(holder.getAdapterPosition(), v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txt_category_name);
        }
    }
}
