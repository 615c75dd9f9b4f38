/*
 * Gson-mapped category entry holding an id and a name, both kept as strings.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IdeasCategoryData implements Serializable {
    @SerializedName("category_id")
    public String category_id;

    @SerializedName("category_name")
    public String category_name;
}
