package com.vallenia.photomontage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.ShayariCategoryData;
import com.app.diwaligreetingcardmaker.R;
import com.vallenia.photomontage.IItemClick;

import java.util.ArrayList;

/**
 * Grid cells of the shayari categories, each showing its name. A tap hands the category to the
 * IItemClick listener.
 */
public class ShayariCategoryAdapter extends RecyclerView.Adapter<ShayariCategoryAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final ArrayList<ShayariCategoryData> categories = new ArrayList<>();
    private IItemClick onItemClickListener;

    public ShayariCategoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(IItemClick onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Keeps a copy, so the caller may go on changing its own list.
     */
    public void setCategories(ArrayList<ShayariCategoryData> categories) {
        this.categories.clear();
        if (categories != null) {
            this.categories.addAll(categories);
        }
        notifyDataSetChanged();
    }

    public void release() {
        categories.clear();
        onItemClickListener = null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_shayari_category, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(categories.get(position).name);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txt_category_name);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onClick(categories.get(position));
                }
            });
        }
    }
}
