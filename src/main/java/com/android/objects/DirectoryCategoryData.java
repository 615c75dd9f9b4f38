package com.android.objects;

import com.vallenia.photomontage.json.JsonField;

import java.io.Serializable;

/**
 * Entry type for the six directory category lists in MetaDataCategory.
 */
public class DirectoryCategoryData implements Serializable {
    @JsonField("category_id")
    public String category_id;

    @JsonField("category_name")
    public String category_name;

    @JsonField("dir_path")
    public String dir_path;

}
