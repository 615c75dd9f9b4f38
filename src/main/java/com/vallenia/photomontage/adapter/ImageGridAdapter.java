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
 * The directory screen's grid of images. A tapped cell's tag is its image URL. Backgrounds and
 * textures fill their cell; stickers, tattoos, borders and shayari are shown whole.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ViewHolder> {

    private final ImageLoader imageLoader;
    private final String categoryPath;
    private ArrayList<String> imagePaths = new ArrayList<>();
    private ItemClickListener listener;

    public ImageGridAdapter(ImageLoader imageLoader, String categoryPath) {
        this.imageLoader = imageLoader;
        this.categoryPath = categoryPath;
    }

    /** Keeps a copy, since the caller goes on filling its own list on another thread. */
    public void setImagePaths(ArrayList<String> imagePaths) {
        this.imagePaths = new ArrayList<>(imagePaths);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void release() {
        imagePaths.clear();
        listener = null;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = (ImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_directory_image, parent, false);
        boolean fill = "background_category".equals(categoryPath) || "texture_category".equals(categoryPath);
        image.setScaleType(fill ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        return new ViewHolder(image);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String path = imagePaths.get(position);
        holder.itemView.setTag(path);
        if (imageLoader != null) {
            imageLoader.displayImage(path, holder.image);
        }
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(holder.getAdapterPosition(), v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
