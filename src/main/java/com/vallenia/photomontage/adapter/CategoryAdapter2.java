package com.vallenia.photomontage.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.IdeasCategoryData;
import com.app.diwaligreetingcardmaker.R;

import java.util.ArrayList;

/**
 * The idea categories of IdeasCategoryActivity: one cell with the name per category. A tap hands
 * that category to the click listener.
 */
public class CategoryAdapter2 extends RecyclerView.Adapter<CategoryAdapter2.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(IdeasCategoryData data);
    }

    private Activity activity;
    private ArrayList<IdeasCategoryData> categories = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public CategoryAdapter2(Activity activity) {
        this.activity = activity;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Keeps a copy, so later changes to the caller's list show only after the next setItems.
     */
    public void setItems(ArrayList<IdeasCategoryData> items) {
        categories = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void clear() {
        categories.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.cell_ideas_category, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        IdeasCategoryData data = categories.get(position);
        holder.categoryName.setText(data.category_name);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(data);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView categoryName;

        ViewHolder(View view) {
            super(view);
            categoryName = view.findViewById(R.id.txt_category_name);
        }
    }
}
