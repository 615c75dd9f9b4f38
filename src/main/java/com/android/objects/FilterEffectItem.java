/*
 * Holds one filter choice and applies it to a bitmap through the photofilters library.
 */
package com.android.objects;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * One entry of the editor's filter list: its thumbnail URI, its name and its filter (none for the
 * unfiltered entry).
 */
public class FilterEffectItem {

    /**
     * Thumbnail URI, handed as it is to the image loader by FilterAdapter.
     */
    public String image;
    public String filterName;
    public Filter filter;

    public String getFilterName() {
        return filterName;
    }

    /**
     * Filters the given mutable bitmap in place and returns it.
     */
    public Bitmap applyFilter(Bitmap bitmap) {
        return filter.processFilter(bitmap);
    }
}
