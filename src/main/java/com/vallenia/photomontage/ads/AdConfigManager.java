/*
 * Turns a cached server response, stored as a JSON string, into individual ad settings, and keeps
 * the per-format ad state that the rest of the app checks before loading or showing an ad.
 * setAppResponse, setAddDataResponse and isUpdateAvailable parse the cached ResponseApp with Gson.
 * setMetaDataResponse and setAddIdsDataResponse parse the nested meta_data string as a
 * MetaDataCategory. Every value is read and written through AppUtils under string keys, so these
 * static methods share state only through those keys. One group of methods counts load errors per
 * network and format and switches or disables the ad mode at a limit. Another group answers
 * whether an ad may be shown now, based on elapsed time, a rotation counter or the current
 * activity.
 */
package com.vallenia.photomontage.ads;

import android.content.Context;

import com.android.objects.MetaDataCategory;
import com.android.objects.MoreAppData;
import com.android.objects.ResponseApp;
import com.vallenia.photomontage.adconfig.AdConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Has no instance state; the only in-memory member is logTag, and everything else is kept in
 * AppUtils storage, so calls made with different Context objects read and change the same values.
 */
public class AdConfigManager {

    /**
     * Tag passed to every Logger.log call in this class; it is public, static and not final, so
     * any code can change it, and later log lines then use the new tag.
     */
    public static String logTag = "LocalBaseActivity";

    /**
     * Copies the fields of the cached ResponseApp into separate settings keys so that other code
     * can read single values without parsing JSON again. Nothing is written unless the cached text
     * parses and its statuscode is 1, so a failed or rejected response leaves every earlier
     * setting as it was.
     */
    public static void setAppResponse(Context context) {
        try {
            // The empty default together with the length test below means a missing cache is a
            // silent no-op, not a parse attempt on empty text.
            String responseData = AppUtils.getString(context, "last_responce_data", "");
            if (responseData != null && responseData.length() > 0) {
                // The anonymous TypeToken subclass yields the Type that Gson needs to build a
                // ResponseApp from the JSON string.
                Type type = new TypeToken<ResponseApp>() {
                }.getType();
                ResponseApp responseApp = new Gson().fromJson(responseData, type);
                // A null result covers JSON that Gson reads as null; any statuscode other than 1
                // is treated as a response that must not change settings.
                if (responseApp != null && responseApp.statuscode == 1) {
                    // The int flags become booleans by an exact match on 1, so 0, 2 or any other
                    // number stores false.
                    if (responseApp.show_progress == 1) {
                        AppUtils.setBoolean(context, "show_progress", true);
                    } else {
                        AppUtils.setBoolean(context, "show_progress", false);
                    }

                    if (responseApp.set_cancelable == 1) {
                        AppUtils.setBoolean(context, "set_cancelable", true);
                    } else {
                        AppUtils.setBoolean(context, "set_cancelable", false);
                    }

                    // The same add_data value seeds the general key and all three per-format keys;
                    // the error handlers below later change only the per-format keys, so each call
                    // here puts banner, interstitial and native banner back to the server mode.
                    AppUtils.setInt(context, "add_data", responseApp.add_data);
                    AppUtils.setInt(context, "banner_add_data", responseApp.add_data);
                    AppUtils.setInt(context, "interstitial_add_data", responseApp.add_data);
                    AppUtils.setInt(context, "native_banner_add_data", responseApp.add_data);

                    // Each string is written only when it is present, so a response that omits an
                    // id keeps the id stored earlier instead of clearing it.
                    if (responseApp.category_id != null) {
                        AppUtils.setString(context, "category_id", responseApp.category_id);
                    }

                    if (responseApp.shayari_category_id != null) {
                        AppUtils.setString(context, "shayari_category_id", responseApp.shayari_category_id);
                    }

                    if (responseApp.facebook_ad == 1) {
                        AppUtils.setBoolean(context, "facebook_ad", true);
                    } else {
                        AppUtils.setBoolean(context, "facebook_ad", false);
                    }

                    if (responseApp.rotate_data == 1) {
                        AppUtils.setBoolean(context, "rotate_data", true);
                    } else {
                        AppUtils.setBoolean(context, "rotate_data", false);
                    }

                    if (responseApp.token != null) {
                        AppUtils.setString(context, "token", responseApp.token);
                    }

                    if (responseApp.google_app_id != null) {
                        AppUtils.setString(context, "google_app_id", responseApp.google_app_id);
                    }

                    if (responseApp.google_banner_id != null) {
                        AppUtils.setString(context, "google_banner_id", responseApp.google_banner_id);
                    }

                    if (responseApp.google_interstitial_id != null) {
                        AppUtils.setString(context, "google_interstitial_id", responseApp.google_interstitial_id);
                    }

                    if (responseApp.google_native_banner_id != null) {
                        AppUtils.setString(context, "google_native_banner_id", responseApp.google_native_banner_id);
                    }

                    if (responseApp.google_native_id != null) {
                        AppUtils.setString(context, "google_native_id", responseApp.google_native_id);
                    }

                    if (responseApp.google_reward_video_id != null) {
                        AppUtils.setString(context, "google_reward_video_id", responseApp.google_reward_video_id);
                    }

                    if (responseApp.facebook_banner_id != null) {
                        AppUtils.setString(context, "facebook_banner_id", responseApp.facebook_banner_id);
                    }

                    if (responseApp.facebook_interstitial_id != null) {
                        AppUtils.setString(context, "facebook_interstitial_id", responseApp.facebook_interstitial_id);
                    }

                    if (responseApp.facebook_native_banner_id != null) {
                        AppUtils.setString(context, "facebook_native_banner_id", responseApp.facebook_native_banner_id);
                    }

                    if (responseApp.facebook_native_id != null) {
                        AppUtils.setString(context, "facebook_native_id", responseApp.facebook_native_id);
                    }

                    // Written without a check, unlike the strings; with a value of 0 here,
                    // canShowDirectAd returns true even when the counter is 0, since 0 >= 0.
                    AppUtils.setInt(context, "direct_position", responseApp.direct_position);

                    // Kept as raw text; setMetaDataResponse and setAddIdsDataResponse parse it
                    // later, so they see the new values only after this method has run.
                    if (responseApp.meta_data != null) {
                        AppUtils.setString(context, "meta_data", responseApp.meta_data);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the method with the keys written so far kept, so a failure
            // partway through can leave a mix of new and old values.
            Logger.printException(e);
        }
    }

    /**
     * Builds the list of other apps from the cached response, leaving out the entry whose
     * package_name equals this app's package. The method always returns a list; it is empty when
     * there is no cache, the statuscode is not 1, the list is absent or empty, or parsing throws.
     */
    public static ArrayList<MoreAppData> getMoreAppsList(Context context) {
        ArrayList<MoreAppData> appList = new ArrayList<>();
        try {
            String responseData = AppUtils.getString(context, "last_responce_data", "");
            if (responseData != null && responseData.length() > 0) {
                Type type = new TypeToken<ResponseApp>() {
                }.getType();
                ResponseApp responseApp = new Gson().fromJson(responseData, type);
                // All four conditions are needed before the loop: a null list would throw, and an
                // empty one has nothing to filter.
                if (responseApp != null && responseApp.statuscode == 1 && responseApp.moreAppDataArrayList != null && !responseApp.moreAppDataArrayList.isEmpty()) {
                    String packageName = context.getPackageName();
                    // Skip this app itself from the list
                    for (int i = 0; i < responseApp.moreAppDataArrayList.size(); i++) {
                        // packageName is on the left, so an entry with a null package_name
                        // compares as not equal and is kept. Example: five entries with one of
                        // them matching this app give four entries in the result.
                        if (!packageName.equals(responseApp.moreAppDataArrayList.get(i).package_name)) {
                            appList.add(responseApp.moreAppDataArrayList.get(i));
                        }
                    }

                    // Shuffling makes the order of the result differ between calls, so callers
                    // must not depend on the server's order.
                    Collections.shuffle(appList);
                    Collections.shuffle(appList);
                }
            }
        } catch (Exception e) {
            Logger.printException(e);
        }
        // The list is created before the try, so an exception part way through the loop returns
        // the entries already added.
        return appList;
    }

    /**
     * Loading counters restart at 1 rather than 0, which matches the default of 1 used when the
     * increment methods read them, so a never-written counter and a reset counter behave alike.
     */
    public static void resetBannerLoadingCount(Context context) {
        AppUtils.setInt(context, "banner_ad_loading_generate_count", 1);
    }

    public static void resetInterstitialLoadingCount(Context context) {
        AppUtils.setInt(context, "interstitial_ad_loading_generate_count", 1);
    }

    public static void resetNativeBannerLoadingCount(Context context) {
        AppUtils.setInt(context, "native_banner_ad_loading_generate_count", 1);
    }

    /**
     * Reads and then writes the counter. Example: after resetBannerLoadingCount stores 1, one call
     * stores 2 and a second call stores 3.
     */
    public static void incrementBannerLoadingCount(Context context) {
        int loadingCount = AppUtils.getInt(context, "banner_ad_loading_generate_count", 1);
        AppUtils.setInt(context, "banner_ad_loading_generate_count", loadingCount + 1);
    }

    /**
     * Same read-then-write as the banner counter, on the interstitial key, with 1 as the starting
     * value.
     */
    public static void incrementInterstitialLoadingCount(Context context) {
        int loadingCount = AppUtils.getInt(context, "interstitial_ad_loading_generate_count", 1);
        AppUtils.setInt(context, "interstitial_ad_loading_generate_count", loadingCount + 1);
    }

    /**
     * Same read-then-write as the banner counter, on the native banner key, with 1 as the starting
     * value.
     */
    public static void incrementNativeBannerLoadingCount(Context context) {
        int loadingCount = AppUtils.getInt(context, "native_banner_ad_loading_generate_count", 1);
        AppUtils.setInt(context, "native_banner_ad_loading_generate_count", loadingCount + 1);
    }

    /**
     * Counts one Facebook banner load error and, once the count reaches the limit, changes
     * banner_add_data. Only in modes 1 and 2 can the method switch to the Google banner mode 4,
     * and only when a Google banner id is stored; in every other case the banner mode becomes 0.
     */
    public static void incrementBannerFacebookError(Context context) {
        // Missing counters start from 0, so the first error stores 1.
        int adErrorCount = AppUtils.getInt(context, "banner_ad_facebook_error_count", 0);
        AppUtils.setInt(context, "banner_ad_facebook_error_count", adErrorCount + 1);

        Logger.log(logTag, "*********** Banner incrementFacebookBanner AdError *********");
        Logger.log(logTag, "Banner incrementFacebookBanner AdError banner_add_data:" + AppUtils.getInt(context, "banner_add_data", 1));
        Logger.log(logTag, "Banner incrementFacebookBanner AdError BANNER_AD_FACEBOOK_ERROR_COUNT:" + AppUtils.getInt(context, "banner_ad_facebook_error_count", 0));

        // The limit falls back to 5 when max_ad_error_count was never stored. Example: with the
        // limit at 5 and four earlier errors, this call stores 5, 5 >= 5 holds, and the fallback
        // runs.
        if (AppUtils.getInt(context, "banner_ad_facebook_error_count", 0) >= AppUtils.getInt(context, "max_ad_error_count", 5)) {
            Logger.log(logTag, "Banner incrementFacebookBanner AdError Facebook BannerAd Max Error Occurs");

            // Too many errors: fall back to the Google banner if an id is set, otherwise disable
            if (AppUtils.getInt(context, "banner_add_data", 1) == 1 || AppUtils.getInt(context, "banner_add_data", 1) == 2) {
                // The replacement network is chosen only when its id is non-empty, so switching
                // never points the banner at a network with no id to load.
                if (new AdConfig().getGoogleBannerId(context).length() != 0) {
                    AppUtils.setInt(context, "banner_add_data", 4);
                    // After the switch the banner percentage becomes 1 and the previous-load check
                    // is turned off, the same values that setMetaDataResponse forces for modes 3,
                    // 4 and 0.
                    AppUtils.setInt(context, "banner_ad_percentage", 1);
                    AppUtils.setBoolean(context, "check_previous_load_banner_add_data", false);

                    // Only the Facebook counter is cleared; it starts again from 0 if
                    // setAppResponse or setAddDataResponse later moves the banner back to mode 1
                    // or 2.
                    AppUtils.setInt(context, "banner_ad_facebook_error_count", 0);
                } else {
                    // The counter is not cleared on this path, so it stays at or above the limit
                    // and every later error runs the fallback check again and keeps the mode at 0.
                    AppUtils.setInt(context, "banner_add_data", 0);
                }
            } else if (AppUtils.getInt(context, "banner_add_data", 1) == 3) {
                // Mode 3 has no other network to switch to in this method, so reaching the limit
                // turns the banner mode to 0.
                AppUtils.setInt(context, "banner_add_data", 0);
            } else {
                // Any other mode, including 0 and 4, also ends as 0, so the result at the limit is
                // either 4 or 0.
                AppUtils.setInt(context, "banner_add_data", 0);
            }
        }

        // Logs the mode after any change, so the lines before and after show the transition.
        Logger.log(logTag, "Banner incrementFacebookBanner AdError banner_add_data:" + AppUtils.getInt(context, "banner_add_data", 1));
        Logger.log(logTag, "*********** Banner incrementFacebookBanner AdError *********");
    }

    /**
     * Mirror of incrementBannerFacebookError for Google banner errors: its own counter key, the
     * same shared limit, a switch to mode 3 when a Facebook banner id is stored, and 0 in every
     * other case.
     */
    public static void incrementBannerGoogleError(Context context) {
        int adErrorCount = AppUtils.getInt(context, "banner_ad_google_error_count", 0);
        AppUtils.setInt(context, "banner_ad_google_error_count", adErrorCount + 1);

        Logger.log(logTag, "*********** Banner incrementGoogleBanner AdError *********");
        Logger.log(logTag, "Banner incrementGoogleBanner AdError banner_add_data:" + AppUtils.getInt(context, "banner_add_data", 1));
        Logger.log(logTag, "Banner incrementGoogleBanner AdError BANNER_AD_GOOGLE_ERROR_COUNT:" + AppUtils.getInt(context, "banner_ad_google_error_count", 0));

        if (AppUtils.getInt(context, "banner_ad_google_error_count", 0) >= AppUtils.getInt(context, "max_ad_error_count", 5)) {
            Logger.log(logTag, "Banner incrementGoogleBanner AdError Google BannerAd Max Error Occurs");

            // Too many errors: fall back to the Facebook banner if an id is set, otherwise disable
            if (AppUtils.getInt(context, "banner_add_data", 1) == 1 || AppUtils.getInt(context, "banner_add_data", 1) == 2) {
                // The Facebook banner id decides between switching and disabling, just as the
                // Google id does in the Facebook handler.
                if (new AdConfig().getFacebookBannerId(context).length() != 0) {
                    AppUtils.setInt(context, "banner_add_data", 3);
                    AppUtils.setInt(context, "banner_ad_percentage", 1);
                    AppUtils.setBoolean(context, "check_previous_load_banner_add_data", false);

                    // Clears only the Google banner counter; the Facebook banner counter keeps
                    // whatever value it had.
                    AppUtils.setInt(context, "banner_ad_google_error_count", 0);
                } else {
                    AppUtils.setInt(context, "banner_add_data", 0);
                }
            } else if (AppUtils.getInt(context, "banner_add_data", 1) == 4) {
                // Mode 4 has no other network to switch to here, so reaching the limit disables
                // the banner.
                AppUtils.setInt(context, "banner_add_data", 0);
            } else {
                AppUtils.setInt(context, "banner_add_data", 0);
            }
        }

        Logger.log(logTag, "Banner incrementGoogleBanner AdError banner_add_data:" + AppUtils.getInt(context, "banner_add_data", 1));
        Logger.log(logTag, "*********** Banner incrementGoogleBanner AdError *********");
    }

    /**
     * Interstitial version of the Facebook error handler. It uses the
     * direct_ad_facebook_error_count counter and interstitial_add_data, and switches to mode 4
     * only when a Google interstitial id is stored.
     */
    public static void incrementInterstitialFacebookError(Context context) {
        int adErrorCount = AppUtils.getInt(context, "direct_ad_facebook_error_count", 0);
        AppUtils.setInt(context, "direct_ad_facebook_error_count", adErrorCount + 1);

        Logger.log(logTag, "*********** Interstitial incrementFacebookDirect AdError *********");
        Logger.log(logTag, "Interstitial incrementFacebookDirect AdError interstitial_add_data:" + AppUtils.getInt(context, "interstitial_add_data", 1));
        Logger.log(logTag, "Interstitial incrementFacebookDirect AdError DIRECT_AD_FACEBOOK_ERROR_COUNT:" + AppUtils.getInt(context, "direct_ad_facebook_error_count", 0));

        if (AppUtils.getInt(context, "direct_ad_facebook_error_count", 0) >= AppUtils.getInt(context, "max_ad_error_count", 5)) {
            Logger.log(logTag, "Interstitial incrementFacebookDirect AdError Facebook DirectAd Max Error Occurs");

            if (AppUtils.getInt(context, "interstitial_add_data", 1) == 1 || AppUtils.getInt(context, "interstitial_add_data", 1) == 2) {
                // Both the id check and the mode switch work on interstitial keys only, so banner
                // and native banner modes are not changed by interstitial errors.
                if (new AdConfig().getGoogleInterstitialId(context).length() != 0) {
                    AppUtils.setInt(context, "interstitial_add_data", 4);
                    AppUtils.setInt(context, "interstitial_ad_percentage", 1);
                    // The interstitial previous-load flag is check_previous_load_add_data, the
                    // same key that setMetaDataResponse sets for interstitials, not a key with
                    // interstitial in its name.
                    AppUtils.setBoolean(context, "check_previous_load_add_data", false);

                    AppUtils.setInt(context, "direct_ad_facebook_error_count", 0);
                } else {
                    // Same as the banner case: the counter is kept, and later errors keep
                    // interstitial_add_data at 0.
                    AppUtils.setInt(context, "interstitial_add_data", 0);
                }
            } else if (AppUtils.getInt(context, "interstitial_add_data", 1) == 3) {
                AppUtils.setInt(context, "interstitial_add_data", 0);
            } else {
                AppUtils.setInt(context, "interstitial_add_data", 0);
            }
        }

        Logger.log(logTag, "Interstitial incrementFacebookDirect AdError interstitial_add_data:" + AppUtils.getInt(context, "interstitial_add_data", 1));
        Logger.log(logTag, "*********** Interstitial incrementFacebookDirect AdError *********");
    }

    /**
     * Google interstitial errors: counted in direct_ad_google_error_count, switched to mode 3 when
     * a Facebook interstitial id is stored, and otherwise set to 0 once the shared limit is
     * reached.
     */
    public static void incrementInterstitialGoogleError(Context context) {
        int adErrorCount = AppUtils.getInt(context, "direct_ad_google_error_count", 0);
        AppUtils.setInt(context, "direct_ad_google_error_count", adErrorCount + 1);

        Logger.log(logTag, "*********** Interstitial incrementGoogleDirect AdError *********");
        Logger.log(logTag, "Interstitial incrementGoogleDirect AdError interstitial_add_data:" + AppUtils.getInt(context, "interstitial_add_data", 1));
        Logger.log(logTag, "Interstitial incrementGoogleDirect AdError DIRECT_AD_GOOGLE_ERROR_COUNT:" + AppUtils.getInt(context, "direct_ad_google_error_count", 0));

        if (AppUtils.getInt(context, "direct_ad_google_error_count", 0) >= AppUtils.getInt(context, "max_ad_error_count", 5)) {
            Logger.log(logTag, "Interstitial incrementGoogleDirect AdError Google DirectAd Max Error Occurs");

            if (AppUtils.getInt(context, "interstitial_add_data", 1) == 1 || AppUtils.getInt(context, "interstitial_add_data", 1) == 2) {
                // The Facebook interstitial id must be non-empty for the switch to mode 3.
                if (new AdConfig().getFacebookInterstitialId(context).length() != 0) {
                    AppUtils.setInt(context, "interstitial_add_data", 3);
                    AppUtils.setInt(context, "interstitial_ad_percentage", 1);
                    AppUtils.setBoolean(context, "check_previous_load_add_data", false);

                    // Only the Google interstitial counter is cleared; the Facebook one is kept.
                    AppUtils.setInt(context, "direct_ad_google_error_count", 0);
                } else {
                    AppUtils.setInt(context, "interstitial_add_data", 0);
                }
            } else if (AppUtils.getInt(context, "interstitial_add_data", 1) == 4) {
                AppUtils.setInt(context, "interstitial_add_data", 0);
            } else {
                AppUtils.setInt(context, "interstitial_add_data", 0);
            }
        }

        Logger.log(logTag, "Interstitial incrementGoogleDirect AdError interstitial_add_data:" + AppUtils.getInt(context, "interstitial_add_data", 1));
        Logger.log(logTag, "*********** Interstitial incrementGoogleDirect AdError *********");
    }

    /**
     * Native banner version of the Facebook error handler, with its own counter and
     * native_banner_add_data; switches to mode 4 only when a Google native banner id is stored.
     */
    public static void incrementNativeBannerFacebookError(Context context) {
        int adErrorCount = AppUtils.getInt(context, "native_banner_ad_facebook_error_count", 0);
        AppUtils.setInt(context, "native_banner_ad_facebook_error_count", adErrorCount + 1);

        Logger.log(logTag, "*********** NativeBanner incrementFacebookNativeBanner AdError *********");
        Logger.log(logTag, "NativeBanner incrementFacebookNativeBanner AdError native_banner_add_data:" + AppUtils.getInt(context, "native_banner_add_data", 1));
        Logger.log(logTag, "NativeBanner incrementFacebookNativeBanner AdError NATIVE_BANNER_AD_FACEBOOK_ERROR_COUNT:" + AppUtils.getInt(context, "native_banner_ad_facebook_error_count", 0));

        if (AppUtils.getInt(context, "native_banner_ad_facebook_error_count", 0) >= AppUtils.getInt(context, "max_ad_error_count", 5)) {
            Logger.log(logTag, "NativeBanner incrementFacebookNativeBanner AdError Facebook NativeBannerAd Max Error Occurs");

            if (AppUtils.getInt(context, "native_banner_add_data", 1) == 1 || AppUtils.getInt(context, "native_banner_add_data", 1) == 2) {
                if (new AdConfig().getGoogleNativeBannerId(context).length() != 0) {
                    AppUtils.setInt(context, "native_banner_add_data", 4);
                    AppUtils.setInt(context, "native_banner_ad_percentage", 1);
                    // Turns off the native banner previous-load check, the flag tied to
                    // native_banner_ad_percentage in setMetaDataResponse.
                    AppUtils.setBoolean(context, "check_previous_load_native_banner_add_data", false);

                    AppUtils.setInt(context, "native_banner_ad_facebook_error_count", 0);
                } else {
                    AppUtils.setInt(context, "native_banner_add_data", 0);
                }
            } else if (AppUtils.getInt(context, "native_banner_add_data", 1) == 3) {
                AppUtils.setInt(context, "native_banner_add_data", 0);
            } else {
                AppUtils.setInt(context, "native_banner_add_data", 0);
            }
        }

        Logger.log(logTag, "NativeBanner incrementFacebookNativeBanner AdError native_banner_add_data:" + AppUtils.getInt(context, "native_banner_add_data", 1));
        Logger.log(logTag, "*********** NativeBanner incrementFacebookNativeBanner AdError *********");
    }

    /**
     * Google native banner errors: counted separately, switched to mode 3 when a Facebook native
     * banner id is stored, and otherwise set to 0 at the limit.
     */
    public static void incrementNativeBannerGoogleError(Context context) {
        int adErrorCount = AppUtils.getInt(context, "native_banner_ad_google_error_count", 0);
        AppUtils.setInt(context, "native_banner_ad_google_error_count", adErrorCount + 1);

        Logger.log(logTag, "*********** NativeBanner incrementGoogleNativeBanner AdError *********");
        Logger.log(logTag, "NativeBanner incrementGoogleNativeBanner AdError native_banner_add_data:" + AppUtils.getInt(context, "native_banner_add_data", 1));
        Logger.log(logTag, "NativeBanner incrementGoogleNativeBanner AdError NATIVE_BANNER_AD_GOOGLE_ERROR_COUNT:" + AppUtils.getInt(context, "native_banner_ad_google_error_count", 0));

        if (AppUtils.getInt(context, "native_banner_ad_google_error_count", 0) >= AppUtils.getInt(context, "max_ad_error_count", 5)) {
            Logger.log(logTag, "NativeBanner incrementGoogleNativeBanner AdError Google NativeBannerAd Max Error Occurs");

            if (AppUtils.getInt(context, "native_banner_add_data", 1) == 1 || AppUtils.getInt(context, "native_banner_add_data", 1) == 2) {
                // Only the native banner id is checked; a Facebook banner or interstitial id does
                // not allow this switch.
                if (new AdConfig().getFacebookNativeBannerId(context).length() != 0) {
                    AppUtils.setInt(context, "native_banner_add_data", 3);
                    AppUtils.setInt(context, "native_banner_ad_percentage", 1);
                    AppUtils.setBoolean(context, "check_previous_load_native_banner_add_data", false);

                    AppUtils.setInt(context, "native_banner_ad_google_error_count", 0);
                } else {
                    AppUtils.setInt(context, "native_banner_add_data", 0);
                }
            } else if (AppUtils.getInt(context, "native_banner_add_data", 1) == 4) {
                AppUtils.setInt(context, "native_banner_add_data", 0);
            } else {
                AppUtils.setInt(context, "native_banner_add_data", 0);
            }
        }

        Logger.log(logTag, "NativeBanner incrementGoogleNativeBanner AdError native_banner_add_data:" + AppUtils.getInt(context, "native_banner_add_data", 1));
        Logger.log(logTag, "*********** NativeBanner incrementGoogleNativeBanner AdError *********");
    }

    /**
     * Clears all six error counters, two per format. The modes that earlier handlers changed are
     * not restored; only setAppResponse or setAddDataResponse write them again.
     */
    public static void resetAdErrorCounts(Context context) {
        AppUtils.setInt(context, "direct_ad_facebook_error_count", 0);
        AppUtils.setInt(context, "direct_ad_google_error_count", 0);

        AppUtils.setInt(context, "native_banner_ad_facebook_error_count", 0);
        AppUtils.setInt(context, "native_banner_ad_google_error_count", 0);

        AppUtils.setInt(context, "banner_ad_facebook_error_count", 0);
        AppUtils.setInt(context, "banner_ad_google_error_count", 0);
    }

    /**
     * Allows an ad only when impressions_interval is 0 or at least that many units have passed
     * since previous_load_add_timemills. Example: interval 30000, stored time 100000 and current
     * time 120000 give a difference of 20000, so the result is false; at 130000 it becomes true.
     */
    public static boolean canAdImpressionsInterval(Context context) {
        // A missing time reads as 0, so the difference equals the current clock and any realistic
        // interval has already passed.
        long previous_ad_impressions_interval = AppUtils.getLong(context, "previous_load_add_timemills", 0L);
        long set_ad_impressions_interval = AppUtils.getLong(context, "impressions_interval", 0L);

        boolean can_ad_impression = true;
        Logger.log(logTag, "*********** canAdImpressionsInterval *********");
        Logger.log(logTag, "previous_ad_impressions_interval:" + previous_ad_impressions_interval);
        Logger.log(logTag, "set_ad_impressions_interval:" + set_ad_impressions_interval);
        Logger.log(logTag, "difference:" + (System.currentTimeMillis() - previous_ad_impressions_interval));

        // Nothing here stores the current time; the stored time only changes where other code
        // writes it, so a true result stays true until that happens.
        if (set_ad_impressions_interval == 0L || System.currentTimeMillis() - previous_ad_impressions_interval >= set_ad_impressions_interval) {
            can_ad_impression = true;
        } else {
            can_ad_impression = false;
        }
        Logger.log(logTag, "can_ad_impression:" + can_ad_impression);
        Logger.log(logTag, "*********** canAdImpressionsInterval *********");

        return can_ad_impression;
    }

    /**
     * Gates rewarded video ads with two values: a base interval and a temporary extended interval
     * that is used up one base interval at a time. The result is true only once the temporary
     * value is 0 or fully elapsed, and a true result clears the temporary value.
     */
    public static boolean canRewardVideoImpressionsInterval(Context context) {
        long previous_ad_impressions_interval = AppUtils.getLong(context, "rewarded_video_ad_previous_load_add_timemills", 0L);
        // A temporary value of 0 means no extended wait is pending and the ad is allowed at once.
        long set_ad_impressions_interval_temp = AppUtils.getLong(context, "rewarded_video_ad_impressions_interval_temp", 0L);
        long set_ad_impressions_interval = AppUtils.getLong(context, "rewarded_video_ad_impressions_interval", 0L);

        boolean can_reward_impression = true;
        Logger.log(logTag, "*********** canAdRewardVideoImpressionsInterval *********");
        Logger.log(logTag, "previous_ad_impressions_interval:" + previous_ad_impressions_interval);
        Logger.log(logTag, "set_ad_impressions_interval:" + set_ad_impressions_interval_temp);
        Logger.log(logTag, "difference:" + (System.currentTimeMillis() - previous_ad_impressions_interval));

        // Consume one base interval from the pending extended interval once it has elapsed
        if (set_ad_impressions_interval_temp != 0L && set_ad_impressions_interval_temp != set_ad_impressions_interval) {
            // Example: base 30000, temp 90000, stored time T, current time T+35000. 35000 >=
            // 30000, so temp becomes 60000 and the stored time becomes T+30000.
            if (System.currentTimeMillis() - previous_ad_impressions_interval >= set_ad_impressions_interval) {
                AppUtils.setLong(context, "rewarded_video_ad_impressions_interval_temp", set_ad_impressions_interval_temp - set_ad_impressions_interval);
                // The stored time moves forward by exactly one base interval, not to the current
                // time, so the time still owed stays tied to the original start.
                AppUtils.setLong(context, "rewarded_video_ad_previous_load_add_timemills", previous_ad_impressions_interval + set_ad_impressions_interval);
                Logger.log(logTag, "REWARDED_VIDEO_AD_IMPRESSIONS_INTERVAL:" + AppUtils.getLong(context, "rewarded_video_ad_impressions_interval", 0L));
                Logger.log(logTag, "REWARDED_VIDEO_AD_IMPRESSIONS_INTERVAL_TEMP:" + AppUtils.getLong(context, "rewarded_video_ad_impressions_interval_temp", 0L));
                Logger.log(logTag, "REWARDED_VIDEO_AD_PREVIOUS_LOAD_ADD_TIMEMILLIS:" + AppUtils.getLong(context, "rewarded_video_ad_previous_load_add_timemills", 0L));
            }
        }

        // This test still uses the temp and stored time read at the start of the call, not the
        // values just written. In the example above it compares 35000 with 90000 and returns
        // false; the reduced values take effect on the next call.
        if (set_ad_impressions_interval_temp == 0L || System.currentTimeMillis() - previous_ad_impressions_interval >= set_ad_impressions_interval_temp) {
            can_reward_impression = true;
            // A successful check clears the temporary interval, so later calls take the 0 branch
            // and return true until some other code stores a new temporary value.
            AppUtils.setLong(context, "rewarded_video_ad_impressions_interval_temp", 0L);
        } else {
            can_reward_impression = false;
        }
        Logger.log(logTag, "can_reward_impression:" + can_reward_impression);
        Logger.log(logTag, "*********** canAdRewardVideoImpressionsInterval *********");

        return can_reward_impression;
    }

    /**
     * True once the rotation counter has reached direct_position, which defaults to 3. Example:
     * with position 3, counters 0, 1 and 2 give false and 3 gives true; the result stays true
     * until resetDirectAdCounter stores 0.
     */
    public static boolean canShowDirectAd(Context context) {
        int rotate_ad_direct_counter = AppUtils.getInt(context, "rotate_ad_direct_counter", 0);
        int set_direct_position = AppUtils.getInt(context, "direct_position", 3);

        Logger.log(logTag, "*********** canShowDirectAd *********");
        Logger.log(logTag, "rotate_ad_direct_counter:" + rotate_ad_direct_counter);
        Logger.log(logTag, "direct_position:" + set_direct_position);

        // Uses >= rather than ==, so a counter that went past the position still allows the ad.
        if (rotate_ad_direct_counter >= set_direct_position) {
            Logger.log(logTag, "*********** canShowDirectAd *********");
            return true;
        } else {
            Logger.log(logTag, "*********** canShowDirectAd *********");
            return false;
        }
    }

    /**
     * Adds one to the rotation counter with no upper bound, then reads it back only to log it; the
     * counter is never wrapped here.
     */
    public static void incrementDirectAdCounter(Context context) {
        int rotate_ad_direct_counter = AppUtils.getInt(context, "rotate_ad_direct_counter", 0);
        AppUtils.setInt(context, "rotate_ad_direct_counter", rotate_ad_direct_counter + 1);

        int rotate_ad_direct_counter_final = AppUtils.getInt(context, "rotate_ad_direct_counter", 0);
        int set_direct_position = AppUtils.getInt(context, "direct_position", 3);

        Logger.log(logTag, "*********** incrementDirectAdCounter *********");
        Logger.log(logTag, "rotate_ad_direct_counter:" + rotate_ad_direct_counter_final);
        Logger.log(logTag, "direct_position:" + set_direct_position);
        Logger.log(logTag, "*********** incrementDirectAdCounter *********");
    }

    /**
     * Puts the rotation counter back to 0, so canShowDirectAd returns false until
     * incrementDirectAdCounter has raised it to direct_position again.
     */
    public static void resetDirectAdCounter(Context context) {
        try {
            AppUtils.setInt(context, "rotate_ad_direct_counter", 0);

            int rotate_ad_direct_counter_final = AppUtils.getInt(context, "rotate_ad_direct_counter", 0);
            int set_direct_position = AppUtils.getInt(context, "direct_position", 3);

            Logger.log(logTag, "*********** resetDirectAdCounter *********");
            Logger.log(logTag, "rotate_ad_direct_counter:" + rotate_ad_direct_counter_final);
            Logger.log(logTag, "direct_position:" + set_direct_position);
            Logger.log(logTag, "*********** resetDirectAdCounter *********");

        } catch (Exception e) {
            // Unlike the other handlers this one prints the stack trace directly instead of using
            // Logger.printException.
            e.printStackTrace();
        }
    }

    /**
     * Decides whether the current activity may show ads by checking it against the joined list
     * stored by setAddIdsDataResponse. An empty list allows every activity; otherwise the activity
     * name must appear in the stored text.
     */
    public static boolean canShowDisplayActivityAd(Context context) {
        try {
            // The name comes from AppUtils, and an exception from it or from the checks below ends
            // in the catch and a false result.
            String activity_name = AppUtils.getCurrentActivityName(context);
            String ad_display_activity_data = AppUtils.getString(context, "ad_display_activity_data", "");
            Logger.log(logTag, "*********** canShowDisplayActivityAd *********");
            Logger.log(logTag, "canShowDisplayActivityAd activity_name:" + activity_name);
            Logger.log(logTag, "canShowDisplayActivityAd ad_display_activity_data:" + ad_display_activity_data);
            // An empty list allows ads on every activity
            if (ad_display_activity_data.length() == 0) {
                Logger.log(logTag, "*********** canShowDisplayActivityAd *********");
                return true;
            } else if (ad_display_activity_data.contains(activity_name)) {
                Logger.log(logTag, "*********** canShowDisplayActivityAd *********");
                return true;
            } else {
                Logger.log(logTag, "*********** canShowDisplayActivityAd *********");
                return false;
            }
        } catch (Exception e) {
            Logger.printException(e);
        }
        Logger.log(logTag, "*********** canShowDisplayActivityAd *********");
        // Reached only after an exception, so any failure in the check blocks the ad.
        return false;
    }

    /**
     * Writes defaults for every metadata setting first and then overwrites them from the parsed
     * meta_data. An absent or unparsable meta_data leaves just the defaults. A zero numeric field
     * also keeps its default, while every flag is rewritten to match the response.
     */
    public static void setMetaDataResponse(Context context) {
        // These defaults run before the meta_data check, so every call resets the percentages,
        // intervals and flags even when no metadata is stored.
        AppUtils.setInt(context, "banner_ad_percentage", 2);
        AppUtils.setInt(context, "native_banner_ad_percentage", 2);
        AppUtils.setInt(context, "interstitial_ad_percentage", 2);
        AppUtils.setLong(context, "impressions_interval", 0L);
        AppUtils.setLong(context, "rewarded_video_ad_impressions_interval", 0L);
        AppUtils.setLong(context, "rewarded_video_ad_impressions_interval_temp", 0L);
        AppUtils.setBoolean(context, "check_google_rewarded_video_ad", false);
        AppUtils.setBoolean(context, "check_previous_load_add_data", false);
        AppUtils.setBoolean(context, "check_previous_load_banner_add_data", false);
        AppUtils.setBoolean(context, "check_previous_load_native_banner_add_data", false);
        AppUtils.setBoolean(context, "check_previous_load_native_add_data", false);
        AppUtils.setLong(context, "min_check_process_ad_interval", 100L);
        AppUtils.setLong(context, "max_check_process_ad_interval", 500L);
        AppUtils.setLong(context, "last_update_data_interval", 3600000L);
        AppUtils.setBoolean(context, "send_daily_notification", true);
        AppUtils.setInt(context, "daily_notification_interval", 1);

        AppUtils.setBoolean(context, "set_google_add_border_padding", true);
        AppUtils.setBoolean(context, "facebook_start_activity_ad", true);
        AppUtils.setBoolean(context, "facebook_delay_add_with_display", true);

        // meta_data is the raw string stored by setAppResponse, so that method must run first for
        // this one to see the current response.
        String responseData = AppUtils.getString(context, "meta_data", "");
        if (responseData != null && responseData.length() > 0) {
            try {
                Type type = new TypeToken<MetaDataCategory>() {
                }.getType();
                MetaDataCategory metaDataCategory = new Gson().fromJson(responseData, type);
                if (metaDataCategory != null) {
                    // A field of 0 is taken to mean not set, so the default of 1 written above
                    // stays.
                    if (metaDataCategory.daily_notification_interval != 0) {
                        Logger.log(logTag, "setMetaDataResponse daily_notification_interval:" + metaDataCategory.daily_notification_interval);
                        AppUtils.setInt(context, "daily_notification_interval", metaDataCategory.daily_notification_interval);
                    }

                    // Flags are set by an exact match on 1; any other value, including 0, stores
                    // false and overrides the default written above.
                    if (metaDataCategory.send_daily_notification == 1) {
                        AppUtils.setBoolean(context, "send_daily_notification", true);
                    } else {
                        AppUtils.setBoolean(context, "send_daily_notification", false);
                    }

                    if (metaDataCategory.facebook_start_activity_ad == 1) {
                        AppUtils.setBoolean(context, "facebook_start_activity_ad", true);
                    } else {
                        AppUtils.setBoolean(context, "facebook_start_activity_ad", false);
                    }

                    if (metaDataCategory.facebook_delay_add_with_display == 1) {
                        AppUtils.setBoolean(context, "facebook_delay_add_with_display", true);
                    } else {
                        AppUtils.setBoolean(context, "facebook_delay_add_with_display", false);
                    }

                    if (metaDataCategory.impressions_interval != 0L) {
                        Logger.log(logTag, "setMetaDataResponse impressions_interval:" + metaDataCategory.impressions_interval);
                        AppUtils.setLong(context, "impressions_interval", metaDataCategory.impressions_interval);
                    }

                    if (metaDataCategory.rewarded_video_ad_impressions_interval != 0L) {
                        Logger.log(logTag, "setMetaDataResponse rewarded_video_ad_impressions_interval:" + metaDataCategory.rewarded_video_ad_impressions_interval);
                        AppUtils.setLong(context, "rewarded_video_ad_impressions_interval", metaDataCategory.rewarded_video_ad_impressions_interval);
                    }

                    Logger.log(logTag, "setMetaDataResponse check_google_rewarded_video_ad:" + metaDataCategory.check_google_rewarded_video_ad);
                    if (metaDataCategory.check_google_rewarded_video_ad == 1) {
                        AppUtils.setBoolean(context, "check_google_rewarded_video_ad", true);
                    } else {
                        AppUtils.setBoolean(context, "check_google_rewarded_video_ad", false);
                    }

                    // 0 selects the limit of 5 that the error handlers also use as their read
                    // default, so the stored limit is never 0.
                    if (metaDataCategory.direct_ad_error_count != 0) {
                        AppUtils.setInt(context, "max_ad_error_count", metaDataCategory.direct_ad_error_count);
                    } else {
                        AppUtils.setInt(context, "max_ad_error_count", 5);
                    }

                    if (metaDataCategory.check_previous_load_add_data == 1) {
                        AppUtils.setBoolean(context, "check_previous_load_add_data", true);
                    } else {
                        AppUtils.setBoolean(context, "check_previous_load_add_data", false);
                    }

                    if (metaDataCategory.check_previous_load_banner_add_data == 1) {
                        AppUtils.setBoolean(context, "check_previous_load_banner_add_data", true);
                    } else {
                        AppUtils.setBoolean(context, "check_previous_load_banner_add_data", false);
                    }

                    if (metaDataCategory.check_previous_load_native_banner_add_data == 1) {
                        AppUtils.setBoolean(context, "check_previous_load_native_banner_add_data", true);
                    } else {
                        AppUtils.setBoolean(context, "check_previous_load_native_banner_add_data", false);
                    }

                    if (metaDataCategory.check_previous_load_native_add_data == 1) {
                        AppUtils.setBoolean(context, "check_previous_load_native_add_data", true);
                    } else {
                        AppUtils.setBoolean(context, "check_previous_load_native_add_data", false);
                    }

                    // No default is written for clear_data_count, so a 0 here leaves whatever
                    // value was stored before.
                    if (metaDataCategory.clear_data_count != 0) {
                        Logger.log(logTag, "setMetaDataResponse clear_data_count:" + metaDataCategory.clear_data_count);
                        AppUtils.setInt(context, "clear_data_count", metaDataCategory.clear_data_count);
                    }

                    if (metaDataCategory.last_update_data_interval != 0L) {
                        Logger.log(logTag, "setMetaDataResponse last_update_data_interval:" + metaDataCategory.last_update_data_interval);
                        AppUtils.setLong(context, "last_update_data_interval", metaDataCategory.last_update_data_interval);
                    }

                    if (metaDataCategory.min_check_process_ad_interval != 0L) {
                        Logger.log(logTag, "setMetaDataResponse min_check_process_ad_interval:" + metaDataCategory.min_check_process_ad_interval);
                        AppUtils.setLong(context, "min_check_process_ad_interval", metaDataCategory.min_check_process_ad_interval);
                    }

                    if (metaDataCategory.max_check_process_ad_interval != 0L) {
                        Logger.log(logTag, "setMetaDataResponse max_check_process_ad_interval:" + metaDataCategory.max_check_process_ad_interval);
                        AppUtils.setLong(context, "max_check_process_ad_interval", metaDataCategory.max_check_process_ad_interval);
                    }

                    // A nonzero percentage from the server replaces the default of 2; the add_data
                    // block below can still lower it to 1.
                    if (metaDataCategory.interstitial_ad_percentage != 0) {
                        Logger.log(logTag, "setMetaDataResponse interstitial_ad_percentage:" + metaDataCategory.interstitial_ad_percentage);
                        AppUtils.setInt(context, "interstitial_ad_percentage", metaDataCategory.interstitial_ad_percentage);
                    }

                    if (metaDataCategory.banner_ad_percentage != 0) {
                        Logger.log(logTag, "setMetaDataResponse banner_ad_percentage:" + metaDataCategory.banner_ad_percentage);
                        AppUtils.setInt(context, "banner_ad_percentage", metaDataCategory.banner_ad_percentage);
                    }

                    if (metaDataCategory.native_banner_ad_percentage != 0) {
                        Logger.log(logTag, "setMetaDataResponse native_banner_ad_percentage:" + metaDataCategory.native_banner_ad_percentage);
                        AppUtils.setInt(context, "native_banner_ad_percentage", metaDataCategory.native_banner_ad_percentage);
                    }

                    if (metaDataCategory.set_google_add_border_padding == 1) {
                        AppUtils.setBoolean(context, "set_google_add_border_padding", true);
                    } else {
                        AppUtils.setBoolean(context, "set_google_add_border_padding", false);
                    }
                }

                // Single-network or disabled modes always use a fixed percentage and no previous-load check
                if (AppUtils.getInt(context, "add_data", 1) == 3 || AppUtils.getInt(context, "add_data", 1) == 4 || AppUtils.getInt(context, "add_data", 1) == 0) {
                    // Runs after the metadata fields, so for modes 3, 4 and 0 it overrides any
                    // server percentages and previous-load flags. It reads add_data as written by
                    // setAppResponse or setAddDataResponse, and it runs even when the parsed
                    // object is null, as long as meta_data was not empty.
                    AppUtils.setInt(context, "banner_ad_percentage", 1);
                    AppUtils.setInt(context, "native_banner_ad_percentage", 1);
                    AppUtils.setInt(context, "interstitial_ad_percentage", 1);
                    AppUtils.setBoolean(context, "check_previous_load_add_data", false);
                    AppUtils.setBoolean(context, "check_previous_load_banner_add_data", false);
                    AppUtils.setBoolean(context, "check_previous_load_native_banner_add_data", false);
                    AppUtils.setBoolean(context, "check_previous_load_native_add_data", false);
                }
            } catch (Exception e) {
                // A parse failure skips both the field copy and the add_data override, leaving the
                // defaults written at the start.
                e.printStackTrace();
            }
        }
    }

    /**
     * Does only the add_data part of setAppResponse: when the cached response parses with
     * statuscode 1, all four mode keys get the server value again, which undoes any fallback made
     * by the error handlers.
     */
    public static void setAddDataResponse(Context context) {
        try {
            String responseData = AppUtils.getString(context, "last_responce_data", "");
            if (responseData != null && responseData.length() > 0) {
                Type type = new TypeToken<ResponseApp>() {
                }.getType();
                ResponseApp responseApp = new Gson().fromJson(responseData, type);
                if (responseApp != null && responseApp.statuscode == 1) {
                    AppUtils.setInt(context, "add_data", responseApp.add_data);
                    AppUtils.setInt(context, "banner_add_data", responseApp.add_data);
                    AppUtils.setInt(context, "interstitial_add_data", responseApp.add_data);
                    AppUtils.setInt(context, "native_banner_add_data", responseApp.add_data);
                }
            }
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    /**
     * Picks one ad id per slot from the metadata lists based on the current hour, and stores the
     * activity list used by canShowDisplayActivityAd. A slot whose list is missing or empty keeps
     * the id stored before.
     */
    public static void setAddIdsDataResponse(Context context) {
        // The activity list is cleared before anything else, so an empty meta_data, a parse
        // failure or a response without the list all end with ads allowed on every activity.
        AppUtils.setString(context, "ad_display_activity_data", "");
        String responseData = AppUtils.getString(context, "meta_data", "");
        if (responseData != null && responseData.length() > 0) {
            try {
                Type type = new TypeToken<MetaDataCategory>() {
                }.getType();
                MetaDataCategory metaDataCategory = new Gson().fromJson(responseData, type);
                if (metaDataCategory != null) {

                    // Rotate through the configured ids by the current hour of day
                    Calendar c = Calendar.getInstance();
                    // HOUR_OF_DAY runs from 0 to 23 in the device's local time zone, so the same
                    // list gives different ids at different hours.
                    int hours = c.get(Calendar.HOUR_OF_DAY);
                    Logger.log(logTag, "setAddIdsDataResponse hourOfDay:" + hours);

                    if (metaDataCategory.google_banner_id_data != null && !metaDataCategory.google_banner_id_data.isEmpty()) {
                        // The index is the hour modulo the list size. Example: at hour 14 with
                        // three ids, 14 % 3 = 2 selects the third id; with one id the same id is
                        // always chosen.
                        AppUtils.setString(context, "google_banner_id", metaDataCategory.google_banner_id_data.get(hours % metaDataCategory.google_banner_id_data.size()));
                        Logger.log(logTag, "setAddIdsDataResponse google_banner_id>>" + new AdConfig().getGoogleBannerId(context));
                    }
                    if (metaDataCategory.google_interstitial_id_data != null && !metaDataCategory.google_interstitial_id_data.isEmpty()) {
                        AppUtils.setString(context, "google_interstitial_id", metaDataCategory.google_interstitial_id_data.get(hours % metaDataCategory.google_interstitial_id_data.size()));
                        Logger.log(logTag, "setAddIdsDataResponse google_interstitial_id>>" + new AdConfig().getGoogleInterstitialId(context));
                    }
                    if (metaDataCategory.google_native_banner_id_data != null && !metaDataCategory.google_native_banner_id_data.isEmpty()) {
                        AppUtils.setString(context, "google_native_banner_id", metaDataCategory.google_native_banner_id_data.get(hours % metaDataCategory.google_native_banner_id_data.size()));
                        Logger.log(logTag, "setAddIdsDataResponse google_native_banner_id>>" + new AdConfig().getGoogleNativeBannerId(context));
                    }
                    if (metaDataCategory.google_native_id_data != null && !metaDataCategory.google_native_id_data.isEmpty()) {
                        AppUtils.setString(context, "google_native_id", metaDataCategory.google_native_id_data.get(hours % metaDataCategory.google_native_id_data.size()));
                        Logger.log(logTag, "setAddIdsDataResponse google_native_id>>" + new AdConfig().getGoogleNativeId(context));
                    }
                    if (metaDataCategory.facebook_banner_id_data != null && !metaDataCategory.facebook_banner_id_data.isEmpty()) {
                        AppUtils.setString(context, "facebook_banner_id", metaDataCategory.facebook_banner_id_data.get(hours % metaDataCategory.facebook_banner_id_data.size()));
                        Logger.log(logTag, "setAddIdsDataResponse facebook_banner_id>>" + new AdConfig().getFacebookBannerId(context));
                    }
                    if (metaDataCategory.facebook_interstitial_id_data != null && !metaDataCategory.facebook_interstitial_id_data.isEmpty()) {
                        AppUtils.setString(context, "facebook_interstitial_id", metaDataCategory.facebook_interstitial_id_data.get(hours % metaDataCategory.facebook_interstitial_id_data.size()));
                        Logger.log(logTag, "setAddIdsDataResponse facebook_interstitial_id>>" + new AdConfig().getFacebookInterstitialId(context));
                    }
                    if (metaDataCategory.facebook_native_banner_id_data != null && !metaDataCategory.facebook_native_banner_id_data.isEmpty()) {
                        AppUtils.setString(context, "facebook_native_banner_id", metaDataCategory.facebook_native_banner_id_data.get(hours % metaDataCategory.facebook_native_banner_id_data.size()));
                        Logger.log(logTag, "setAddIdsDataResponse facebook_native_banner_id>>" + new AdConfig().getFacebookNativeBannerId(context));
                    }
                    if (metaDataCategory.facebook_native_id_data != null && !metaDataCategory.facebook_native_id_data.isEmpty()) {
                        AppUtils.setString(context, "facebook_native_id", metaDataCategory.facebook_native_id_data.get(hours % metaDataCategory.facebook_native_id_data.size()));
                        Logger.log(logTag, "setAddIdsDataResponse facebook_native_id>>" + new AdConfig().getFacebookNativeId(context));
                    }
                    if (metaDataCategory.ad_display_activity_data != null && !metaDataCategory.ad_display_activity_data.isEmpty()) {
                        // The list is joined into one string by AppUtils.listToString, and
                        // canShowDisplayActivityAd later searches that string for the activity
                        // name.
                        AppUtils.setString(context, "ad_display_activity_data", AppUtils.listToString(metaDataCategory.ad_display_activity_data));
                        Logger.log(logTag, "setAddIdsDataResponse ad_display_activity_data>>" + AppUtils.getString(context, "ad_display_activity_data", ""));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when the cached response parses with statuscode 1, update_app is 1 or 2, and the
     * server's version code is greater than the installed one; every other case, including a parse
     * error, returns false.
     */
    public static boolean isUpdateAvailable(Context context) {
        boolean update_app_available = false;
        try {
            String responseData = AppUtils.getString(context, "last_responce_data", "");
            if (responseData != null && responseData.length() > 0) {
                Type type = new TypeToken<ResponseApp>() {
                }.getType();
                ResponseApp responseApp = new Gson().fromJson(responseData, type);
                if (responseApp != null && responseApp.statuscode == 1) {
                    // Both 1 and 2 count as update enabled here; this method does not tell them
                    // apart.
                    if (responseApp.update_app == 1 || responseApp.update_app == 2) {
                        // A strict greater-than test, so an installed version equal to the
                        // server's version does not report an update.
                        if (responseApp.current_version_code > AppUtils.getVersionCode(context)) {
                            update_app_available = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.printException(e);
        }
        return update_app_available;
    }
}
