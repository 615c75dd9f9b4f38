/*
 * Gson-mapped response carrying a status code, a message and, under "data", a list of categories
 * that starts empty when the key is absent.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class IdeasCategoryDataList implements Serializable {

    @SerializedName("statuscode")
    public int statuscode;

    @SerializedName("msg")
    public String msg;

    @SerializedName("data")
    public ArrayList<IdeasCategoryData> ideasCategoryDatas;

    public IdeasCategoryDataList() {
        ideasCategoryDatas = new ArrayList<>();
    }
}
