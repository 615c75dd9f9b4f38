package com.android.objects;

import com.vallenia.photomontage.json.JsonField;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Wraps statuscode and the images found under the data key.
 */
public class Category implements Serializable {

    @JsonField("statuscode")
    public int statuscode;

    @JsonField("data")
    public ArrayList<ImageData> imageData;

    public Category() {
        imageData = new ArrayList<>();
    }
}
