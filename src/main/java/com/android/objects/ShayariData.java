package com.android.objects;

import com.vallenia.photomontage.json.JsonField;

import java.io.Serializable;

public class ShayariData implements Serializable {

    @JsonField("story_id")
    public String story_id;

    @JsonField("title")
    public String title;

    @JsonField("short_description")
    public String short_description;

    @JsonField("description")
    public String description;

    @JsonField("image")
    public String image;

    public boolean is_favourite = false;

    public String shayari_category = "";
}
