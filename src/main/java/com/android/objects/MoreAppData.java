package com.android.objects;

import com.vallenia.photomontage.json.JsonField;

import java.io.Serializable;

/**
 * Entry type of the related list in ResponseApp.
 */
public class MoreAppData implements Serializable {
    @JsonField("app_name")
    public String app_name;

    @JsonField("app_icon_url")
    public String app_icon_url;

    @JsonField("banner_url")
    public String banner_url;

    @JsonField("package_name")
    public String package_name;
}
