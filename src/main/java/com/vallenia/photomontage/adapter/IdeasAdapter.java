/*
 * Binds pages of ImageData to cell_ideas cells, each cell an ImageView filled by the image loader
 * from a server URL.
 */
package com.vallenia.photomontage.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.objects.ImageData;
import com.app.diwaligreetingcardmaker.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vallenia.photomontage.config.ApiRequests;

import java.util.ArrayList;

/**
 * The images of one idea category (IdeasListActivity), each loaded from the server by the image
 * loader. A tap hands its position, which indexes the application's gallery list, to the listener.
 * The item count is the offset of the next page.
 */
public class IdeasAdapter extends ItemListAdapter<ImageData> {

    /**
     * Narrower listener for screens that need only the position.
     */
    public interface OnPositionClickListener {
        void onItemClick(int position);
    }

    private final Activity activity;
    private final ImageLoader imageLoader;

    public IdeasAdapter(Activity activity, ImageLoader imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    public void setOnItemClickListener(OnPositionClickListener listener) {
        // Wraps the position-only listener in the base one, dropping the view and its tag.
        setOnItemClickListener((position, view) -> listener.onItemClick(position));
    }

    public void setItems(ArrayList<ImageData> images) {
        replaceItems(images);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.cell_ideas, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ImageData image = items.get(position);
        // ApiRequests builds the URL from the ImageData, and displayImage loads it asynchronously
        // into the cell.
        imageLoader.displayImage(ApiRequests.getImageUrl(image), (ImageView) holder.itemView);
        // The tag is the ImageData, though the position listener never reads it.
        bindClick(holder, holder.itemView, image);
    }
}
