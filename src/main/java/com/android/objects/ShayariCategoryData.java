/*
 * Gson-mapped category entry with a string id and a string name.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShayariCategoryData implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

}
