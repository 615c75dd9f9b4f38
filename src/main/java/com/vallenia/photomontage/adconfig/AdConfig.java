/*
 * Each getter reads one fixed preference key through AppUtils.getString, fresh on every call, so
 * ids saved after an AdConfig is created still apply. The keys must match the ones AdConfigManager
 * writes.
 */
package com.vallenia.photomontage.adconfig;

import android.content.Context;

import com.vallenia.photomontage.ads.AppUtils;

/**
 * The ad ids in use, read from the preferences AdConfigManager writes from the server's reply. An
 * empty id, never null, means that placement is off.
 */
public class AdConfig {

    public String getGoogleAppId(Context context) {
        // The empty default also covers a key that was never written, e.g. before the first
        // settings reply.
        return AppUtils.getString(context, "google_app_id", "");
    }

    public String getRewardedVideoId(Context context) {
        // The key is google_reward_video_id, and the writer must use exactly that name.
        return AppUtils.getString(context, "google_reward_video_id", "");
    }

    public String getGoogleBannerId(Context context) {
        return AppUtils.getString(context, "google_banner_id", "");
    }

    public String getGoogleInterstitialId(Context context) {
        return AppUtils.getString(context, "google_interstitial_id", "");
    }

    public String getGoogleNativeBannerId(Context context) {
        return AppUtils.getString(context, "google_native_banner_id", "");
    }

    public String getGoogleNativeId(Context context) {
        return AppUtils.getString(context, "google_native_id", "");
    }

    public String getFacebookBannerId(Context context) {
        // Facebook ids use the same preferences and the same empty-means-off rule as the Google
        // ones.
        return AppUtils.getString(context, "facebook_banner_id", "");
    }

    public String getFacebookInterstitialId(Context context) {
        return AppUtils.getString(context, "facebook_interstitial_id", "");
    }

    public String getFacebookNativeBannerId(Context context) {
        return AppUtils.getString(context, "facebook_native_banner_id", "");
    }

    public String getFacebookNativeId(Context context) {
        return AppUtils.getString(context, "facebook_native_id", "");
    }
}
