/*
 * Implemented by screens to receive the chosen ShayariCategoryData from ShayariCategoryAdapter.
 */
package com.vallenia.photomontage;

import com.android.objects.ShayariCategoryData;

/**
 * Tap on a shayari category cell, handed the tapped category.
 */
public interface IItemClick {
    void onClick(ShayariCategoryData shayariCategoryData);
}
