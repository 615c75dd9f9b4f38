/*
 * Gson-mapped category record with an id, a name and a directory path, each read from its matching
 * JSON key.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DirectoryCategoryData implements Serializable {
    @SerializedName("category_id")
    public String category_id;

    @SerializedName("category_name")
    public String category_name;

    @SerializedName("dir_path")
    public String dir_path;

}
