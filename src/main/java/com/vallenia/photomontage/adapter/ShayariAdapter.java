/*
 * Turns each ShayariData into an item_shayari row and reports taps by position through a narrower
 * listener.
 */
package com.vallenia.photomontage.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.objects.ShayariData;
import com.app.diwaligreetingcardmaker.R;

import java.util.ArrayList;

/**
 * Rows of shayari: the title rendered from HTML and a mark on favourites. Only shayari rows are
 * counted, since the lists send getItemCount() to the server as the paging offset.
 */
public class ShayariAdapter extends ItemListAdapter<ShayariData> {

    public interface PositionClickListener {
        void onItemClick(int position);
    }

    private final Context context;

    public ShayariAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(PositionClickListener listener) {
        // Adapts the position-only listener to the base one, which also carries the view.
        setOnItemClickListener((position, view) -> listener.onItemClick(position));
    }

    public void setItems(ArrayList<ShayariData> items) {
        replaceItems(items);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_shayari, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ShayariData shayari = items.get(position);
        TextView titleView = holder.itemView.findViewById(R.id.txt_shayari_title);
        // From API 24, fromHtml takes a mode flag; older systems have only the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            titleView.setText(Html.fromHtml(shayari.title, Html.FROM_HTML_MODE_LEGACY));
        } else {
            titleView.setText(Html.fromHtml(shayari.title));
        }
        // GONE rather than INVISIBLE, so rows without the mark do not keep its space. It is set
        // both ways because rows are recycled.
        holder.itemView.findViewById(R.id.img_row_favourite).setVisibility(shayari.is_favourite ? View.VISIBLE : View.GONE);
        // The tag is the ShayariData, though the position listener does not use it.
        bindClick(holder, holder.itemView, shayari);
    }
}
