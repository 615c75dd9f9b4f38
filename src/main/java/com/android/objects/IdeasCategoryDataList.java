package com.android.objects;

import com.vallenia.photomontage.json.JsonField;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Wraps statuscode, msg and the category entries found under the data key.
 */
public class IdeasCategoryDataList implements Serializable {

    @JsonField("statuscode")
    public int statuscode;

    @JsonField("msg")
    public String msg;

    @JsonField("data")
    public ArrayList<IdeasCategoryData> ideasCategoryDatas;

    /**
     * The list starts empty rather than null.
     */
    public IdeasCategoryDataList() {
        ideasCategoryDatas = new ArrayList<>();
    }
}
