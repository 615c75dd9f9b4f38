/*
 * Gson-mapped response with a status code, a message and a "data" list of ShayariData, which stays
 * empty rather than null when "data" is absent.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ShayariDataList implements Serializable {
    @SerializedName("statuscode")
    public int statuscode;

    @SerializedName("msg")
    public String msg;

    @SerializedName("data")
    public ArrayList<ShayariData> shayariDatas;

    public ShayariDataList() {
        shayariDatas = new ArrayList<ShayariData>();
    }
}
