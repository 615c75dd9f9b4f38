/*
 * Binds image URLs to cell_directory_image cells, choosing the crop mode once from the category
 * path given at construction.
 */
package com.vallenia.photomontage.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.diwaligreetingcardmaker.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The directory screen's grid of images. A tapped cell's tag is its image URL. Backgrounds and
 * textures fill their cell; stickers, tattoos, borders and shayari are shown whole.
 */
public class ImageGridAdapter extends ItemListAdapter<String> {

    private final ImageLoader imageLoader;
    private final String categoryPath;

    public ImageGridAdapter(ImageLoader imageLoader, String categoryPath) {
        this.imageLoader = imageLoader;
        this.categoryPath = categoryPath;
    }

    public void setImagePaths(ArrayList<String> imagePaths) {
        replaceItems(imagePaths);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = (ImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_directory_image, parent, false);
        // Decided at creation, since categoryPath never changes. "texture_category" gives
        // CENTER_CROP, and any path other than the two named here gives FIT_CENTER.
        boolean fill = "background_category".equals(categoryPath) || "texture_category".equals(categoryPath);
        image.setScaleType(fill ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String path = items.get(position);
        // With no loader, the cell keeps whatever image it last showed, since a recycled view is
        // not cleared.
        if (imageLoader != null) {
            imageLoader.displayImage(path, (ImageView) holder.itemView);
        }
        // The tag is the URL itself, so the listener needs no lookup into the list.
        bindClick(holder, holder.itemView, path);
    }
}
