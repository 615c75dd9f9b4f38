package com.android.objects;

import com.vallenia.photomontage.json.JsonField;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Wraps statuscode, msg and the shayari entries found under the data key.
 */
public class ShayariDataList implements Serializable {
    @JsonField("statuscode")
    public int statuscode;

    @JsonField("msg")
    public String msg;

    @JsonField("data")
    public ArrayList<ShayariData> shayariDatas;

    public ShayariDataList() {
        shayariDatas = new ArrayList<ShayariData>();
    }
}
