/*
 * Gson target for a reply holding a status code and a list of images.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Wraps statuscode and the images found under the data key.
 */
public class Category implements Serializable {

    @SerializedName("statuscode")
    public int statuscode;

    @SerializedName("data")
    public ArrayList<ImageData> imageData;

    public Category() {
        // Gson uses this constructor, so a reply lacking the data key leaves an empty list, not
        // null.
        imageData = new ArrayList<>();
    }
}
