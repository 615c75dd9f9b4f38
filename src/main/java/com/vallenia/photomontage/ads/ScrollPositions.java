package com.vallenia.photomontage.ads;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item count and first visible position of a list laid out by a LinearLayoutManager.
 */
public class ScrollPositions {

    private final LinearLayoutManager layoutManager;

    private ScrollPositions(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public static ScrollPositions from(RecyclerView recyclerView) {
        return new ScrollPositions((LinearLayoutManager) recyclerView.getLayoutManager());
    }

    public int getItemCount() {
        return layoutManager.getItemCount();
    }

    public int findFirstVisibleItemPosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }
}
