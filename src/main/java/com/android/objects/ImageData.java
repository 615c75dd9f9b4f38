/*
 * Gson target for one server image; its id and name also form its saved file name.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageData implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;
}
