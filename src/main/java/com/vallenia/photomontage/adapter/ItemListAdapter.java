/*
 * Base for the list adapters: subclasses inflate and bind rows, then call bindClick so every tap
 * goes to the single listener with its position and tagged view.
 */
package com.vallenia.photomontage.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * What the list adapters share: a list of items and one listener told of a tap on an item's
 * view, whose tag carries what the item holds.
 */
public abstract class ItemListAdapter<T> extends RecyclerView.Adapter<ItemListAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    ArrayList<T> items = new ArrayList<>();
    private OnItemClickListener listener;

    /** Keeps a copy, since the callers go on changing their own lists, some on other threads. */
    void replaceItems(ArrayList<T> items) {
        this.items = new ArrayList<>(items);
        // Redraws every row, since no finer change is known.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Empties the list and drops the listener, so rows still on screen disappear and stray taps
     * reach nothing.
     */
    public void release() {
        items.clear();
        listener = null;
        notifyDataSetChanged();
    }

    void bindClick(Holder holder, View view, Object tag) {
        view.setTag(tag);
        view.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at tap time, so it follows moves made since binding.
                // RecyclerView gives NO_POSITION, -1, for a row already removed.
                listener.onItemClick(holder.getAdapterPosition(), v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
