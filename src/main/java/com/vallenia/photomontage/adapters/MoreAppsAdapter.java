/*
 * Binds MoreAppData to item_more_apps cells, showing the app name and an icon loaded from its URL.
 * The adapter's own list is filled by setData and emptied by clearData, each followed by a full
 * rebind. A tap hands the bound entry to the listener, if one is set.
 */
package com.vallenia.photomontage.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.MoreAppData;
import com.app.diwaligreetingcardmaker.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The home screen's "more apps" strip: one cell a related app, its icon and name, handing the
 * tapped app to the listener.
 */
public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(MoreAppData data);
    }

    private final ImageLoader imageLoader;
    /**
     * Final and owned here: setData copies the entries in, so the caller's list is not kept.
     */
    private final ArrayList<MoreAppData> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public MoreAppsAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setData(ArrayList<MoreAppData> data) {
        // Clearing first makes setData a full replacement rather than an append.
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_apps, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MoreAppData data = items.get(position);
        holder.txtAppName.setText(data.app_name);
        // displayImage loads asynchronously into the recycled ImageView.
        imageLoader.displayImage(data.app_icon_url, holder.imgAppIcon);
        // The listener field is read at tap time, so a listener set after binding still receives
        // taps; data is the entry bound to this cell.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(data);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgAppIcon;
        final TextView txtAppName;

        ViewHolder(View itemView) {
            super(itemView);
            imgAppIcon = itemView.findViewById(R.id.img_app_icon);
            txtAppName = itemView.findViewById(R.id.txt_app_name);
        }
    }
}
