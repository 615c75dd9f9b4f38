/*
 * Binds a list of saved image paths to row_album rows through ItemListAdapter, loading each
 * picture from local storage.
 */
package com.vallenia.photomontage.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.diwaligreetingcardmaker.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The album's rows, one saved card each: its picture and its action buttons. A tap on any of
 * them reaches the listener with the view (its id names the action) tagged with the file path.
 */
public class AlbumAdapter extends ItemListAdapter<String> {

    /**
     * Each of these views gets the same click wiring, so the listener tells the actions apart by
     * view id.
     */
    private static final int[] ACTION_IDS = {R.id.img_album, R.id.img_download, R.id.img_share,
            R.id.img_share_whatup, R.id.img_share_instagram, R.id.img_setimageas};

    private final ImageLoader imageLoader;

    /** imageLoader may be null; the rows then show no picture. */
    public AlbumAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setItems(ArrayList<String> paths) {
        replaceItems(paths);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_album, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String path = items.get(position);
        if (imageLoader != null) {
            // The path is turned into a file URI, so the loader reads it from storage rather than
            // the network.
            imageLoader.displayImage("file:///" + path, (ImageView) holder.itemView.findViewById(R.id.img_album));
        }
        for (int id : ACTION_IDS) {
            // Each view's tag is the path, so whichever view was tapped carries it.
            bindClick(holder, holder.itemView.findViewById(id), path);
        }
    }
}
