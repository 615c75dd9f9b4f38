/*
 * Holds remote configuration read by Gson: ad timing values and counters, on/off flags stored as
 * ints, per-network ad unit id lists, and several category lists. Because the class has a
 * no-argument constructor, Gson runs it along with the field initializers, so any key missing from
 * the JSON keeps the default written here and every list starts empty instead of null. All nested
 * types are Serializable, so a parsed instance can be written whole with Java serialization.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MetaDataCategory implements Serializable {

    /**
     * Interval fields are declared long, so JSON values beyond the int range still parse; counters
     * and flags are int.
     */
    @SerializedName("impressions_interval")
    public long impressions_interval = 0;

    @SerializedName("rewarded_video_ad_impressions_interval")
    public long rewarded_video_ad_impressions_interval = 0;

    @SerializedName("direct_ad_error_count")
    public int direct_ad_error_count = 0;

    /**
     * These flags are ints, so the JSON value must be numeric and a JSON boolean will not parse
     * into them; 0 is the value kept when the key is missing.
     */
    @SerializedName("check_google_rewarded_video_ad")
    public int check_google_rewarded_video_ad = 0;

    @SerializedName("check_previous_load_add_data")
    public int check_previous_load_add_data = 0;

    @SerializedName("check_previous_load_banner_add_data")
    public int check_previous_load_banner_add_data = 0;

    @SerializedName("check_previous_load_native_banner_add_data")
    public int check_previous_load_native_banner_add_data = 0;

    @SerializedName("check_previous_load_native_add_data")
    public int check_previous_load_native_add_data = 0;

    /**
     * Unlike the other counters, this one defaults to 7 rather than 0 when the key is absent.
     */
    @SerializedName("clear_data_count")
    public int clear_data_count = 7;

    @SerializedName("last_update_data_interval")
    public long last_update_data_interval = 0;

    /**
     * The defaults 100 and 500 form a range; JSON values replace them exactly as sent.
     */
    @SerializedName("min_check_process_ad_interval")
    public long min_check_process_ad_interval = 100;

    @SerializedName("max_check_process_ad_interval")
    public long max_check_process_ad_interval = 500;

    /**
     * These two Facebook fields default to 1, unlike the check_ flags above, so a missing key
     * leaves them at 1.
     */
    @SerializedName("facebook_start_activity_ad")
    public int facebook_start_activity_ad = 1;

    @SerializedName("facebook_delay_add_with_display")
    public int facebook_delay_add_with_display = 1;

    /**
     * All three percentage fields default to 2 when their keys are absent.
     */
    @SerializedName("interstitial_ad_percentage")
    public int interstitial_ad_percentage = 2;

    @SerializedName("banner_ad_percentage")
    public int banner_ad_percentage = 2;

    @SerializedName("native_banner_ad_percentage")
    public int native_banner_ad_percentage = 2;

    @SerializedName("send_daily_notification")
    public int send_daily_notification = 1;

    @SerializedName("daily_notification_interval")
    public int daily_notification_interval = 1;

    @SerializedName("set_google_add_border_padding")
    public int set_google_add_border_padding = 1;

    /**
     * Ad unit id lists, one per network and format; each is created empty in the constructor, so
     * JSON that omits a key leaves an empty list.
     */
    @SerializedName("google_banner_id_data")
    public ArrayList<String> google_banner_id_data;

    @SerializedName("google_interstitial_id_data")
    public ArrayList<String> google_interstitial_id_data;

    @SerializedName("google_native_banner_id_data")
    public ArrayList<String> google_native_banner_id_data;

    @SerializedName("google_native_id_data")
    public ArrayList<String> google_native_id_data;

    @SerializedName("facebook_banner_id_data")
    public ArrayList<String> facebook_banner_id_data;

    @SerializedName("facebook_interstitial_id_data")
    public ArrayList<String> facebook_interstitial_id_data;

    @SerializedName("facebook_native_banner_id_data")
    public ArrayList<String> facebook_native_banner_id_data;

    @SerializedName("facebook_native_id_data")
    public ArrayList<String> facebook_native_id_data;

    @SerializedName("ad_display_activity_data")
    public ArrayList<String> ad_display_activity_data;

    /**
     * The content category lists follow: shayari and ideas use their own entry types, while the
     * remaining six share DirectoryCategoryData, which adds a directory path.
     */
    @SerializedName("shayari_sub_category")
    public ArrayList<ShayariCategoryData> shayariSubCategoryDataArrayList;

    @SerializedName("ideas_sub_category")
    public ArrayList<IdeasCategoryData> ideasSubCategoryDataArrayList;

    @SerializedName("shayari_gallery_category")
    public ArrayList<DirectoryCategoryData> shayariGalleryCategoryDatas;

    @SerializedName("stickers_category")
    public ArrayList<DirectoryCategoryData> stickerCategoryDatas;

    @SerializedName("tattoos_category")
    public ArrayList<DirectoryCategoryData> tattooCategoryDatas;

    @SerializedName("background_category")
    public ArrayList<DirectoryCategoryData> backgroundCategoryDatas;

    @SerializedName("border_category")
    public ArrayList<DirectoryCategoryData> borderCategoryDatas;

    @SerializedName("texture_category")
    public ArrayList<DirectoryCategoryData> textureCategoryDatas;

    public MetaDataCategory() {
        google_banner_id_data = new ArrayList<>();
        google_interstitial_id_data = new ArrayList<>();
        google_native_banner_id_data = new ArrayList<>();
        google_native_id_data = new ArrayList<>();
        facebook_banner_id_data = new ArrayList<>();
        facebook_interstitial_id_data = new ArrayList<>();
        facebook_native_banner_id_data = new ArrayList<>();
        facebook_native_id_data = new ArrayList<>();
        ad_display_activity_data = new ArrayList<>();
        shayariSubCategoryDataArrayList = new ArrayList<>();
        ideasSubCategoryDataArrayList = new ArrayList<>();
        shayariGalleryCategoryDatas = new ArrayList<>();
        stickerCategoryDatas = new ArrayList<>();
        tattooCategoryDatas = new ArrayList<>();
        backgroundCategoryDatas = new ArrayList<>();
        borderCategoryDatas = new ArrayList<>();
        textureCategoryDatas = new ArrayList<>();
    }
}
