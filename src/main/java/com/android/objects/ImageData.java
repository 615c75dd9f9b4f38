package com.android.objects;

import com.vallenia.photomontage.json.JsonField;

import java.io.Serializable;

public class ImageData implements Serializable {

    @JsonField("id")
    public String id;

    @JsonField("name")
    public String name;
}
