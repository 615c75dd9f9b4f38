/*
 * Gson-mapped story entry holding an id, a title, two descriptions and an image from JSON, plus
 * two fields that carry no annotation.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShayariData implements Serializable {

    @SerializedName("story_id")
    public String story_id;

    @SerializedName("title")
    public String title;

    @SerializedName("short_description")
    public String short_description;

    @SerializedName("description")
    public String description;

    @SerializedName("image")
    public String image;

    /**
     * These fields have no annotation, so Gson matches them by field name, and absent keys leave
     * these initial values in place.
     */
    public boolean is_favourite = false;

    public String shayari_category = "";
}
