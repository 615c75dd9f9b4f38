package com.android.objects;

import com.vallenia.photomontage.json.JsonField;

import java.io.Serializable;

/**
 * Entry type of IdeasCategoryDataList and of the ideas_sub_category list.
 */
public class IdeasCategoryData implements Serializable {
    @JsonField("category_id")
    public String category_id;

    @JsonField("category_name")
    public String category_name;
}
