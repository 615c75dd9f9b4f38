/*
 * Builds six fixed colour-matrix filters and ignores the context, unlike the library's pack, which
 * builds its filters from sub-filters.
 */
package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the filter pack of Zomato's photo filters (androidphotofilters): the editor's
 * filters. Each name is also its thumbnail, assets/Filters/&lt;name&gt;.jpg.
 */
public class FilterPack {

    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();
        filters.add(new Filter("Mono",
                0.30f, 0.59f, 0.11f, 0,
                0.30f, 0.59f, 0.11f, 0,
                0.30f, 0.59f, 0.11f, 0));
        filters.add(new Filter("Sepia",
                0.393f, 0.769f, 0.189f, 0,
                0.349f, 0.686f, 0.168f, 0,
                0.272f, 0.534f, 0.131f, 0));
        filters.add(new Filter("Warm",
                1.1f, 0, 0, 20,
                0, 1.0f, 0, 5,
                0, 0, 0.8f, -10));
        filters.add(new Filter("Cool",
                0.85f, 0, 0, -10,
                0, 1.0f, 0, 5,
                0, 0, 1.15f, 25));
        filters.add(new Filter("Bright",
                1.2f, 0, 0, 30,
                0, 1.2f, 0, 30,
                0, 0, 1.2f, 30));
        filters.add(new Filter("Invert",
                -1, 0, 0, 255,
                0, -1, 0, 255,
                0, 0, -1, 255));
        return filters;
    }
}
