/*
 * Shows FilterEffectItem entries as item_filter cells and keeps one selection. A tap moves
 * selectedPosition to the tapped row and rebinds every row, so only that row has the accent
 * background, then hands the item to the listener. setSelectedPosition lets a screen move the mark
 * itself.
 */
package com.vallenia.photomontage.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.FilterEffectItem;
import com.app.diwaligreetingcardmaker.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The editor's filter list: a thumbnail and a name per filter. A tap selects the item, marks it
 * and reports it to the listener.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(FilterEffectItem item);
    }

    private final Context context;
    private final ImageLoader imageLoader;
    private ArrayList<FilterEffectItem> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    /**
     * Starts at 0, so the first entry is marked before any tap.
     */
    private int selectedPosition = 0;

    public FilterAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    public void setItems(ArrayList<FilterEffectItem> items) {
        // Keeps the caller's list itself, not a copy, so later changes to it show on the next
        // rebind.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Any value is accepted; one outside the list, such as -1, simply marks no row.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FilterEffectItem item = items.get(position);
        holder.name.setText(item.getFilterName());
        imageLoader.displayImage(item.image, holder.thumbnail);
        // Both branches set a colour because a recycled row keeps the background of the item it
        // showed before.
        holder.itemView.setBackgroundColor(position == selectedPosition
                ? ContextCompat.getColor(context, R.color.colorAccent) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(v -> {
            // Marks first, then reports, so the listener runs with the new selection already in
            // place.
            setSelectedPosition(holder.getAdapterPosition());
            if (onItemClickListener != null) {
                // item is the entry captured when this row was bound.
                onItemClickListener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_filter_thumbnail);
            name = itemView.findViewById(R.id.txt_filter_name);
        }
    }
}
