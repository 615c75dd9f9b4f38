package com.android.objects;

import com.vallenia.photomontage.json.JsonField;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Several keys differ from their fields: current_app_version, is_update, msg and ad_data fill
 * current_version_code, update_app, message and add_data.
 */
public class ResponseApp implements Serializable {

    @JsonField("current_app_version")
    public int current_version_code;

    @JsonField("update_app_url")
    public String update_url;

    @JsonField("is_update")
    public int update_app;

    @JsonField("msg")
    public String message;

    @JsonField("statuscode")
    public int statuscode;

    @JsonField("related")
    public ArrayList<MoreAppData> moreAppDataArrayList;

    @JsonField("google_native_id")
    public String google_native_id;

    @JsonField("google_banner_id")
    public String google_banner_id;

    @JsonField("google_interstitial_id")
    public String google_interstitial_id;

    @JsonField("category_id")
    public String category_id;

    @JsonField("facebook_banner_id")
    public String facebook_banner_id;

    @JsonField("facebook_interstitial_id")
    public String facebook_interstitial_id;

    @JsonField("facebook_native_banner_id")
    public String facebook_native_banner_id;

    @JsonField("facebook_native_id")
    public String facebook_native_id;

    @JsonField("google_reward_video_id")
    public String google_reward_video_id;

    @JsonField("google_native_banner_id")
    public String google_native_banner_id;

    @JsonField("shayari_category_id")
    public String shayari_category_id;

    /**
     * Kept as a plain string rather than a nested object.
     */
    @JsonField("meta_data")
    public String meta_data;

    @JsonField("google_app_id")
    public String google_app_id;

    @JsonField("token")
    public String token;

    /**
     * set_cancelable defaults to 1, while the other int settings below default to 0.
     */
    @JsonField("set_cancelable")
    public int set_cancelable = 1;

    @JsonField("show_progress")
    public int show_progress = 0;

    @JsonField("facebook_ad")
    public int facebook_ad = 0;

    @JsonField("rotate_data")
    public int rotate_data = 0;

    @JsonField("ad_data")
    public int add_data = 0;

    @JsonField("direct_position")
    public int direct_position = 0;

    /**
     * The related list starts empty rather than null.
     */
    public ResponseApp() {
        moreAppDataArrayList = new ArrayList<>();
    }
}
