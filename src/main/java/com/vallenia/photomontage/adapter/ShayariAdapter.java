package com.vallenia.photomontage.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.ShayariData;
import com.app.diwaligreetingcardmaker.R;

import java.util.ArrayList;

/**
 * Rows of shayari: the title rendered from HTML and a mark on favourites. Only shayari rows are
 * counted, since the lists send getItemCount() to the server as the paging offset.
 */
public class ShayariAdapter extends RecyclerView.Adapter<ShayariAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final LayoutInflater inflater;
    private final ArrayList<ShayariData> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public ShayariAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Keeps a copy: the lists go on filling their own list from background tasks.
     */
    public void setItems(ArrayList<ShayariData> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void release() {
        items.clear();
        onItemClickListener = null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_shayari, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ShayariData shayariData = items.get(position);
        String title = shayariData.title == null ? "" : shayariData.title;
        if (Build.VERSION.SDK_INT >= 24) {
            holder.title.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.title.setText(Html.fromHtml(title));
        }
        holder.favourite.setVisibility(shayariData.is_favourite ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView favourite;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt_shayari_title);
            favourite = itemView.findViewById(R.id.img_row_favourite);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(position);
                }
            });
        }
    }
}
