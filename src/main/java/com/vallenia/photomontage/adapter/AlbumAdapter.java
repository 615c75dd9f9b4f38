package com.vallenia.photomontage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.diwaligreetingcardmaker.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The album's rows, one saved card each: its picture and its action buttons. A tap on any of
 * them reaches the listener with the view (its id names the action) tagged with the file path.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {

    private static final int[] ACTION_IDS = {R.id.img_album, R.id.img_download, R.id.img_share,
            R.id.img_share_whatup, R.id.img_share_instagram, R.id.img_setimageas};

    private final ImageLoader imageLoader;
    private ArrayList<String> items = new ArrayList<>();
    private ItemClickListener listener;

    /** imageLoader may be null; the rows then show no picture. */
    public AlbumAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** Keeps a copy, since the caller refills its own list on another thread. */
    public void setItems(ArrayList<String> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void clear() {
        items.clear();
        listener = null;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_album, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String path = items.get(position);
        if (imageLoader != null) {
            imageLoader.displayImage("file:///" + path, (ImageView) holder.itemView.findViewById(R.id.img_album));
        }
        for (int id : ACTION_IDS) {
            View action = holder.itemView.findViewById(id);
            action.setTag(path);
            action.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition(), v);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
