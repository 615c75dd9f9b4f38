package com.android.objects;

import com.vallenia.photomontage.json.JsonField;

import java.io.Serializable;

/**
 * Entry type of ShayariCategoryDataList and of the shayari_sub_category list.
 */
public class ShayariCategoryData implements Serializable {

    @JsonField("id")
    public String id;

    @JsonField("name")
    public String name;

}
