package com.vallenia.photomontage.adapter;

import android.view.View;

/**
 * Told of a tap on an adapter's item view; the view's tag carries what the item holds.
 */
public interface ItemClickListener {

    void onItemClick(int position, View view);
}
