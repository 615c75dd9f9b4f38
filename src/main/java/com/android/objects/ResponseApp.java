/*
 * Gson-mapped app response that combines update info, related-app entries, one ad unit id per
 * network and format, and int flags with defaults. The no-argument constructor runs during
 * parsing, so absent keys keep the defaults below and the related list starts empty. meta_data is
 * held as a raw string.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ResponseApp implements Serializable {

    /**
     * Several Java names differ from their JSON keys, such as current_app_version here, is_update,
     * msg and ad_data; the annotation, not the field name, fixes the key.
     */
    @SerializedName("current_app_version")
    public int current_version_code;

    @SerializedName("update_app_url")
    public String update_url;

    @SerializedName("is_update")
    public int update_app;

    @SerializedName("msg")
    public String message;

    @SerializedName("statuscode")
    public int statuscode;

    @SerializedName("related")
    public ArrayList<MoreAppData> moreAppDataArrayList;

    @SerializedName("google_native_id")
    public String google_native_id;

    @SerializedName("google_banner_id")
    public String google_banner_id;

    @SerializedName("google_interstitial_id")
    public String google_interstitial_id;

    @SerializedName("category_id")
    public String category_id;

    @SerializedName("facebook_banner_id")
    public String facebook_banner_id;

    @SerializedName("facebook_interstitial_id")
    public String facebook_interstitial_id;

    @SerializedName("facebook_native_banner_id")
    public String facebook_native_banner_id;

    @SerializedName("facebook_native_id")
    public String facebook_native_id;

    @SerializedName("google_reward_video_id")
    public String google_reward_video_id;

    @SerializedName("google_native_banner_id")
    public String google_native_banner_id;

    @SerializedName("shayari_category_id")
    public String shayari_category_id;

    @SerializedName("meta_data")
    public String meta_data;

    @SerializedName("google_app_id")
    public String google_app_id;

    @SerializedName("token")
    public String token;

    /**
     * Only set_cancelable defaults to 1; the other flags below default to 0.
     */
    @SerializedName("set_cancelable")
    public int set_cancelable = 1;

    @SerializedName("show_progress")
    public int show_progress = 0;

    @SerializedName("facebook_ad")
    public int facebook_ad = 0;

    @SerializedName("rotate_data")
    public int rotate_data = 0;

    @SerializedName("ad_data")
    public int add_data = 0;

    @SerializedName("direct_position")
    public int direct_position = 0;

    public ResponseApp() {
        moreAppDataArrayList = new ArrayList<>();
    }
}
