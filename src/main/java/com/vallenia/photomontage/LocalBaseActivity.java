/*
 * Places ads in one layout slot (R.id.adLayout) and shows interstitials for the activities that
 * extend this class, logging each ad step to Firebase Analytics and handling the storage
 * permission request. Each public loader reads a stored mode value and two ad unit ids from
 * AdConfig, then chooses between the Google Mobile Ads and Facebook ads SDK loaders. On failure, a
 * loader retries or switches network once, then drops a tier: native, then native banner, then
 * banner, then a hidden slot. Interstitials load through checkInterstitialAd, either at once or
 * after a random delay on the shared handler, and are shown by a delayed runnable, by the load
 * listener, or on demand by processDirectAd, whose continuation runs once. setActivity must be
 * called first, because nearly every method reads the activity from its weak reference, and the
 * content view must hold the slot before any slot method runs.
 */
package com.vallenia.photomontage;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.diwaligreetingcardmaker.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallenia.photomontage.adconfig.AdConfig;
import com.vallenia.photomontage.ads.AdCompletionCallback;
import com.vallenia.photomontage.ads.AdConfigManager;
import com.vallenia.photomontage.ads.AppUtils;
import com.vallenia.photomontage.ads.Logger;
import com.vallenia.photomontage.helpers.AlertHelper;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.Random;

/**
 * Every field is per activity instance. The loaders share the slot and the handler, so a later
 * loader replaces whatever an earlier one placed.
 */
public class LocalBaseActivity extends AppCompatActivity {
    /**
     * The only queue for processAdRunnable and displayInterstitialRunnable. onDestroy,
     * onUserLeaveHint and processDirectAd each remove both runnables from it, so nothing delayed
     * survives those points.
     */
    public Handler handler = new Handler();
    /**
     * Used only by requestStoragePermission, when neither a rationale nor a first-time request
     * applies.
     */
    public AlertHelper permissionHelper = new AlertHelper();
    /**
     * Posted by checkProcessAdWithDelay after a random delay. It hops to the UI thread of the
     * referenced activity before running checkInterstitialAd, so the referenced activity must
     * still be reachable when the delay ends.
     */
    Runnable processAdRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing its own callbacks drops any other posting of this runnable still waiting in
            // the queue, so one delayed check cannot be followed by a second.
            LocalBaseActivity.this.handler.removeCallbacks(LocalBaseActivity.this.processAdRunnable);
            LocalBaseActivity.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LocalBaseActivity.this.checkInterstitialAd();
                }
            });
        }
    };
    /**
     * Tag passed to Logger by most methods here. The Google interstitial path logs under
     * AdConfigManager.logTag instead.
     */
    private String logTag = "LocalBaseActivity";
    /**
     * Posted only by scheduleInterstitial, after a Facebook interstitial has loaded and the
     * delayed-display setting is on. It performs the same bookkeeping as every other interstitial
     * show before calling show().
     */
    private Runnable displayInterstitialRunnable = new Runnable() {
        @Override
        public void run() {
            LocalBaseActivity.this.handler.removeCallbacks(LocalBaseActivity.this.displayInterstitialRunnable);
            LocalBaseActivity.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog raised by scheduleInterstitial is hidden first, so it closes even
                    // when the checks below decide not to show anything.
                    LocalBaseActivity.this.showProgressDialog(false);
                    if (LocalBaseActivity.this.facebookInterstitialAd != null && LocalBaseActivity.this.facebookInterstitialAd.isAdLoaded()) {
                        // An invalidated ad returns without showing and without touching the
                        // counters or the timestamp. The object stays in the field until a later
                        // load or onDestroy replaces or destroys it.
                        if (LocalBaseActivity.this.facebookInterstitialAd.isAdInvalidated()) {
                            return;
                        }
                        LocalBaseActivity.this.logAdAction("Facebook", "Interstitial Add Displayed");
                        // Bookkeeping runs before show(): the loading count goes up, the direct-ad
                        // counter resets and the show time is stored. processDirectAd and the
                        // immediate-show path in loadFacebookInterstitialAd repeat the same three
                        // steps in the same order.
                        AdConfigManager.incrementInterstitialLoadingCount(LocalBaseActivity.this.getActivity());
                        AdConfigManager.resetDirectAdCounter(LocalBaseActivity.this.getActivity());
                        AppUtils.putLong(LocalBaseActivity.this.getActivity(), "previous_load_add_timemills", System.currentTimeMillis());
                        LocalBaseActivity.this.facebookInterstitialAd.show();
                    }
                }
            });
        }
    };
    /**
     * Set only by setActivity. getActivity dereferences it with no null check, so any method that
     * calls getActivity before setActivity throws NullPointerException.
     */
    private WeakReference<AppCompatActivity> activityRef;
    /**
     * Bound lazily through findViewById by whichever slot method runs first, then reused. Every
     * loader clears or replaces its children, so the slot holds at most the latest ad view a
     * loader added.
     */
    private LinearLayout adLayout;
    /**
     * Set by processDirectAd and cleared by runDirectAdCallback before it runs, so each
     * continuation runs once: at once, or from the close or dismiss listener of the ad shown.
     */
    private AdCompletionCallback directAdCallback;
    /**
     * A Facebook interstitial can be shown from three places: displayInterstitialRunnable, the
     * onAdLoaded listener, or processDirectAd. Each load destroys the previous instance before
     * creating a new one.
     */
    private InterstitialAd facebookInterstitialAd;
    /**
     * Only loaded here; processDirectAd is the one place that shows it. The close and failure
     * listeners null the field, so the next preload builds a fresh instance.
     */
    private com.google.android.gms.ads.InterstitialAd googleInterstitialAd;
    /**
     * Each view-ad field holds the latest ad of its kind. Failure listeners destroy it and set it
     * to null, and onDestroy releases whatever is left.
     */
    private com.facebook.ads.AdView facebookBannerAd;
    private AdView googleBannerAd;
    private NativeBannerAd facebookNativeBannerAd;
    private AdView googleNativeBannerAd;
    private NativeAd facebookNativeAd;
    private AdView googleNativeAd;
    /**
     * Created on the first request to show it, then reused. Hiding keeps the instance.
     */
    private ProgressDialog progressDialog;

    /**
     * Picks a network for the next interstitial and starts its load, but only when ads are enabled
     * and all four AdConfigManager gates pass. Checked value by value, the stored
     * "interstitial_add_data" means: 1 puts Google first, 2 puts Facebook first, 3 uses Facebook
     * only, 4 uses Google only, and any other value is rewritten as 0 with no load.
     */
    private void checkInterstitialAd() {
        Logger.logDebug(logTag, "Interstitial CheckProcessAd : Call");
        // The direct-ad counter goes up before the gates are tested, so every call is counted,
        // even one the gates then reject.
        AdConfigManager.incrementDirectAdCounter(getActivity());
        Logger.logDebug(logTag, "Interstitial CheckProcessAd canAdRewardVideoImpressionsInterval : " + AdConfigManager.canRewardVideoImpressionsInterval(getActivity()));
        Logger.logDebug(logTag, "Interstitial CheckProcessAd canAdImpressionsInterval : " + AdConfigManager.canAdImpressionsInterval(getActivity()));
        Logger.logDebug(logTag, "Interstitial CheckProcessAd canShowDirectAd : " + AdConfigManager.canShowDirectAd(getActivity()));
        Logger.logDebug(logTag, "Interstitial CheckProcessAd canShowDisplayActivityAd : " + AdConfigManager.canShowDisplayActivityAd(getActivity()));
        // Each gate is read once more here after being logged above. A single false result means
        // no load and no change to the stored mode.
        if (AppUtils.isAdEnabled(getActivity()) && AdConfigManager.canShowDisplayActivityAd(getActivity()) && AdConfigManager.canRewardVideoImpressionsInterval(getActivity()) && AdConfigManager.canAdImpressionsInterval(getActivity()) && AdConfigManager.canShowDirectAd(getActivity())) {
            Logger.logDebug(logTag, "Interstitial preLoadInterstitialAd interstitial_add_data:" + AppUtils.getInt(getActivity(), "interstitial_add_data", 1));
            try {
                if (AppUtils.getInt(getActivity(), "interstitial_add_data", 1) == 1) {
                    // With one id empty, the one that is set is used, Google checked first. With
                    // both empty, the mode is stored as 0, which every later call treats as an
                    // unknown mode.
                    if (new AdConfig().getGoogleInterstitialId(getActivity()).length() == 0 || new AdConfig().getFacebookInterstitialId(getActivity()).length() == 0) {
                        if (new AdConfig().getGoogleInterstitialId(getActivity()).length() != 0) {
                            // The Google load only preloads and does not show. The ad waits for
                            // processDirectAd, while the Facebook load can show itself from its
                            // onAdLoaded listener.
                            preloadGoogleInterstitialAd(false);
                        } else if (new AdConfig().getFacebookInterstitialId(getActivity()).length() != 0) {
                            loadFacebookInterstitialAd(false);
                        } else {
                            AppUtils.putInt(getActivity(), "interstitial_add_data", 0);
                        }
                    } else if (AppUtils.getBoolean(getActivity(), "check_previous_load_add_data", true)) {
                        int interstitial_ad_loading_generate_count = AppUtils.getInt(getActivity(), "interstitial_ad_loading_generate_count", 1);
                        int interstitial_ad_percentage = AppUtils.getInt(getActivity(), "interstitial_ad_percentage", 2);
                        Logger.logDebug(logTag, "Interstitial preLoadInterstitialAd::interstitial_ad_loading_generate_count>>" + interstitial_ad_loading_generate_count);
                        Logger.logDebug(logTag, "Interstitial preLoadInterstitialAd::interstitial_ad_percentage>>" + interstitial_ad_percentage);
                        if (interstitial_ad_loading_generate_count % interstitial_ad_percentage != 0) {
                            preloadGoogleInterstitialAd(false);
                        } else {
                            loadFacebookInterstitialAd(false);
                        }
                    } else {
                        // With the rotation flag off, mode 1 always uses Google once both ids are
                        // set.
                        preloadGoogleInterstitialAd(false);
                    }
                } else if (AppUtils.getInt(getActivity(), "interstitial_add_data", 1) == 2) {
                    if (new AdConfig().getGoogleInterstitialId(getActivity()).length() == 0 || new AdConfig().getFacebookInterstitialId(getActivity()).length() == 0) {
                        if (new AdConfig().getFacebookInterstitialId(getActivity()).length() != 0) {
                            loadFacebookInterstitialAd(false);
                        } else if (new AdConfig().getGoogleInterstitialId(getActivity()).length() != 0) {
                            preloadGoogleInterstitialAd(false);
                        } else {
                            AppUtils.putInt(getActivity(), "interstitial_add_data", 0);
                        }
                    } else if (AppUtils.getBoolean(getActivity(), "check_previous_load_add_data", true)) {
                        int interstitial_ad_loading_generate_count = AppUtils.getInt(getActivity(), "interstitial_ad_loading_generate_count", 1);
                        int interstitial_ad_percentage = AppUtils.getInt(getActivity(), "interstitial_ad_percentage", 2);
                        Logger.logDebug(logTag, "Interstitial preLoadInterstitialAd::interstitial_ad_loading_generate_count>>" + interstitial_ad_loading_generate_count);
                        Logger.logDebug(logTag, "Interstitial preLoadInterstitialAd::interstitial_ad_percentage>>" + interstitial_ad_percentage);
                        if (interstitial_ad_loading_generate_count % interstitial_ad_percentage != 0) {
                            loadFacebookInterstitialAd(false);
                        } else {
                            preloadGoogleInterstitialAd(false);
                        }
                    } else {
                        loadFacebookInterstitialAd(false);
                    }
                } else if (AppUtils.getInt(getActivity(), "interstitial_add_data", 1) == 3) {
                    // Mode 3 needs only the Facebook id. Without it, the mode is stored as 0.
                    if (new AdConfig().getFacebookInterstitialId(getActivity()).length() != 0) {
                        loadFacebookInterstitialAd(false);
                    } else {
                        AppUtils.putInt(getActivity(), "interstitial_add_data", 0);
                    }
                } else if (AppUtils.getInt(getActivity(), "interstitial_add_data", 1) == 4) {
                    // Mode 4 needs only the Google id. Without it, the mode is stored as 0.
                    if (new AdConfig().getGoogleInterstitialId(getActivity()).length() != 0) {
                        preloadGoogleInterstitialAd(false);
                    } else {
                        AppUtils.putInt(getActivity(), "interstitial_add_data", 0);
                    }
                } else {
                    // An unknown value, including the 0 written above, is written as 0 again and
                    // nothing loads. Once a mode is 0, checkInterstitialAd loads nothing until
                    // another value is stored.
                    AppUtils.putInt(getActivity(), "interstitial_add_data", 0);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    /**
     * Shows the "please wait" dialog, then posts displayInterstitialRunnable after a random delay.
     * The delay is min + (long)((max − min) × r) with r in [0, 1). For the defaults 100 and 500
     * with r = 0.5, that gives 100 + 200 = 300 ms. If the stored max is below min, the range is
     * negative, and the delay can fall below min.
     */
    private void scheduleInterstitial() {
        long minInterval = AppUtils.getLong(getActivity(), "min_check_process_ad_interval", 100L);
        long maxInterval = AppUtils.getLong(getActivity(), "max_check_process_ad_interval", 500L);
        Random random = new Random();
        double range = maxInterval - minInterval;
        double nextDouble = random.nextDouble();
        long delay = minInterval + ((long) (range * nextDouble));
        Logger.logDebug(logTag, "random_number:" + delay);
        // The dialog covers the delay. displayInterstitialRunnable hides it before deciding
        // whether to show the ad.
        showProgressDialog(true);
        // Removing first leaves exactly one pending show, even if a second Facebook load finishes
        // before the first delay ends.
        this.handler.removeCallbacks(this.displayInterstitialRunnable);
        this.handler.postDelayed(this.displayInterstitialRunnable, delay);
    }

    public boolean hasStoragePermission() {
        // Runtime permissions start at API 23. From there, both WRITE_EXTERNAL_STORAGE and
        // READ_EXTERNAL_STORAGE must be granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !(ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onDestroy() {
        try {
            Logger.logDebug(this.logTag, "onDestroy");
            // Dialog dismissal and callback removal come first, so a delayed check or show cannot
            // run against an activity being torn down.
            showProgressDialog(false);
            this.handler.removeCallbacks(this.processAdRunnable);
            this.handler.removeCallbacks(this.displayInterstitialRunnable);
            // The slot's children are removed before the ad objects are destroyed, and the field
            // is nulled. A later slot method on this instance would then look the slot up again.
            if (this.adLayout != null) {
                this.adLayout.removeAllViews();
                this.adLayout = null;
            }
            if (this.facebookBannerAd != null) {
                this.facebookBannerAd.destroy();
                this.facebookBannerAd = null;
            }
            if (this.googleBannerAd != null) {
                this.googleBannerAd.destroy();
                this.googleBannerAd = null;
            }
            if (this.facebookNativeBannerAd != null) {
                this.facebookNativeBannerAd.destroy();
                this.facebookNativeBannerAd = null;
            }
            if (this.googleNativeBannerAd != null) {
                this.googleNativeBannerAd.destroy();
                this.googleNativeBannerAd = null;
            }
            if (this.facebookNativeAd != null) {
                this.facebookNativeAd.destroy();
                this.facebookNativeAd = null;
            }
            if (this.googleNativeAd != null) {
                this.googleNativeAd.destroy();
                this.googleNativeAd = null;
            }
            if (this.facebookInterstitialAd != null) {
                this.facebookInterstitialAd.destroy();
                this.facebookInterstitialAd = null;
            }
            // The Google interstitial is only dropped. No release call is made on it here.
            if (this.googleInterstitialAd != null) {
                this.googleInterstitialAd = null;
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        // The superclass is called after the ads are released, and before the collection request.
        super.onDestroy();
        try {
            // Only a hint to the runtime; the call may do nothing.
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    @Override
    protected void onPause() {
        try {
            if (this.googleBannerAd != null) {
                this.googleBannerAd.pause();
            }
            if (this.googleNativeBannerAd != null) {
                this.googleNativeBannerAd.pause();
            }
            if (this.googleNativeAd != null) {
                this.googleNativeAd.pause();
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (this.googleBannerAd != null) {
                this.googleBannerAd.resume();
            }
            if (this.googleNativeBannerAd != null) {
                this.googleNativeBannerAd.resume();
            }
            if (this.googleNativeAd != null) {
                this.googleNativeAd.resume();
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }


    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Logger.logDebug(this.logTag, "onUserLeaveHint<<" + AppUtils.getSessionState(getActivity()) + ">>");
        try {
            showProgressDialog(false);
            this.handler.removeCallbacks(this.processAdRunnable);
            this.handler.removeCallbacks(this.displayInterstitialRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null once the referenced activity has been collected. Before setActivity, it throws
     * NullPointerException because the reference itself is null.
     */
    public AppCompatActivity getActivity() {
        return this.activityRef.get();
    }

    /**
     * Every Google banner, native, native-banner and interstitial load uses this request. The "T"
     * rating caps the content rating of the ads that may fill it.
     */
    public AdRequest buildAdRequest() {
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        requestBuilder.setMaxAdContentRating("T");
        return requestBuilder.build();
    }

    /**
     * Last tier of the slot fallback, also reached from the native-banner failure paths. The mode
     * values in "banner_add_data" mean the same as in checkInterstitialAd: 1 Google first, 2
     * Facebook first, 3 Facebook only, 4 Google only. Where this method stops without a load, it
     * hides the slot instead of falling further.
     */
    public void loadBannerAd() {
        if (AppUtils.isAdEnabled(getActivity())) {
            Logger.logDebug(this.logTag, "Banner loadBannerAd banner_add_data:" + AppUtils.getInt(getActivity(), "banner_add_data", 1));
            if (AppUtils.getInt(getActivity(), "banner_add_data", 1) == 1) {
                // With one id empty, the available one is used, Google checked first. With both
                // empty, the mode becomes 0, so later calls reach the final else and only hide the
                // slot.
                if (new AdConfig().getGoogleBannerId(getActivity()).length() == 0 || new AdConfig().getFacebookBannerId(getActivity()).length() == 0) {
                    if (new AdConfig().getGoogleBannerId(getActivity()).length() != 0) {
                        loadGoogleBannerAd(false);
                    } else if (new AdConfig().getFacebookBannerId(getActivity()).length() != 0) {
                        loadFacebookBannerAd(false);
                    } else {
                        AppUtils.putInt(getActivity(), "banner_add_data", 0);
                        hideAdLayout();
                    }
                } else if (AppUtils.getBoolean(getActivity(), "check_previous_load_banner_add_data", false)) {
                    int banner_ad_loading_generate_count = AppUtils.getInt(getActivity(), "banner_ad_loading_generate_count", 1);
                    int banner_ad_percentage = AppUtils.getInt(getActivity(), "banner_ad_percentage", 2);
                    Logger.logDebug(this.logTag, "Banner loadBannerAdd::banner_ad_loading_generate_count>>" + banner_ad_loading_generate_count);
                    Logger.logDebug(this.logTag, "Banner loadBannerAdd::banner_ad_percentage>>" + banner_ad_percentage);
                    // With percentage 3, counts 1 and 2 leave remainders 1 and 2, so Google loads.
                    // Count 3 leaves 0, so Facebook loads. A stored percentage of 0 throws
                    // ArithmeticException, which no catch in this method handles.
                    if (banner_ad_loading_generate_count % banner_ad_percentage != 0) {
                        loadGoogleBannerAd(false);
                    } else {
                        loadFacebookBannerAd(false);
                    }
                } else {
                    loadGoogleBannerAd(false);
                }
            } else if (AppUtils.getInt(getActivity(), "banner_add_data", 1) == 2) {
                // Mode 2 mirrors mode 1 with Facebook first, in both the id fallback and the
                // rotation.
                if (new AdConfig().getGoogleBannerId(getActivity()).length() == 0 || new AdConfig().getFacebookBannerId(getActivity()).length() == 0) {
                    if (new AdConfig().getFacebookBannerId(getActivity()).length() != 0) {
                        loadFacebookBannerAd(false);
                    } else if (new AdConfig().getGoogleBannerId(getActivity()).length() != 0) {
                        loadGoogleBannerAd(false);
                    } else {
                        AppUtils.putInt(getActivity(), "banner_add_data", 0);
                        hideAdLayout();
                    }
                } else if (AppUtils.getBoolean(getActivity(), "check_previous_load_banner_add_data", false)) {
                    int banner_ad_loading_generate_count = AppUtils.getInt(getActivity(), "banner_ad_loading_generate_count", 1);
                    int banner_ad_percentage = AppUtils.getInt(getActivity(), "banner_ad_percentage", 2);
                    Logger.logDebug(this.logTag, "Banner loadBannerAdd::banner_ad_loading_generate_count>>" + banner_ad_loading_generate_count);
                    Logger.logDebug(this.logTag, "Banner loadBannerAdd::banner_ad_percentage>>" + banner_ad_percentage);
                    if (banner_ad_loading_generate_count % banner_ad_percentage != 0) {
                        loadFacebookBannerAd(false);
                    } else {
                        loadGoogleBannerAd(false);
                    }
                } else {
                    loadFacebookBannerAd(false);
                }
            } else if (AppUtils.getInt(getActivity(), "banner_add_data", 1) == 3) {
                // Mode 3 is Facebook only. A missing id stores 0 and hides the slot.
                if (new AdConfig().getFacebookBannerId(getActivity()).length() != 0) {
                    loadFacebookBannerAd(false);
                } else {
                    AppUtils.putInt(getActivity(), "banner_add_data", 0);
                    hideAdLayout();
                }
            } else if (AppUtils.getInt(getActivity(), "banner_add_data", 1) == 4) {
                // Mode 4 is Google only. A missing id stores 0 and hides the slot.
                if (new AdConfig().getGoogleBannerId(getActivity()).length() != 0) {
                    loadGoogleBannerAd(false);
                } else {
                    AppUtils.putInt(getActivity(), "banner_add_data", 0);
                    hideAdLayout();
                }
            } else {
                // An unknown mode, including 0, is stored as 0 again and the slot is hidden.
                AppUtils.putInt(getActivity(), "banner_add_data", 0);
                hideAdLayout();
            }
        } else {
            // With ads disabled, nothing is loaded and the slot is only hidden.
            hideAdLayout();
        }
    }

    /**
     * Top tier of the slot fallback. Unlike the banner and native-banner tiers, this method has no
     * count rotation. The rotation flag only reverses which network is tried first in modes 1 and
     * 2. When neither id is set, it drops to loadNativeBannerAd, and the mode value is left
     * untouched.
     */
    public void loadNativeAd() {
        if (AppUtils.isAdEnabled(getActivity())) {
            Logger.logDebug(this.logTag, "Native loadNativeAd add_data:" + AppUtils.getInt(getActivity(), "add_data", 1));
            if (AppUtils.getInt(getActivity(), "add_data", 1) == 1) {
                // In mode 1 with the flag on, the order is Facebook then Google. With the flag
                // off, it is Google then Facebook. Mode 2 below uses the opposite pairing.
                if (AppUtils.getBoolean(getActivity(), "check_previous_load_native_add_data", false)) {
                    if (new AdConfig().getFacebookNativeId(getActivity()).length() != 0) {
                        loadFacebookNativeAd(false);
                    } else if (new AdConfig().getGoogleNativeId(getActivity()).length() != 0) {
                        loadGoogleNativeAd(false);
                    } else {
                        // No native id on either network sends the slot down one tier, to the
                        // native banner.
                        loadNativeBannerAd();
                    }
                } else if (new AdConfig().getGoogleNativeId(getActivity()).length() != 0) {
                    loadGoogleNativeAd(false);
                } else if (new AdConfig().getFacebookNativeId(getActivity()).length() != 0) {
                    loadFacebookNativeAd(false);
                } else {
                    loadNativeBannerAd();
                }
            } else if (AppUtils.getInt(getActivity(), "add_data", 1) == 2) {
                if (AppUtils.getBoolean(getActivity(), "check_previous_load_native_add_data", false)) {
                    if (new AdConfig().getGoogleNativeId(getActivity()).length() != 0) {
                        loadGoogleNativeAd(false);
                    } else if (new AdConfig().getFacebookNativeId(getActivity()).length() != 0) {
                        loadFacebookNativeAd(false);
                    } else {
                        loadNativeBannerAd();
                    }
                } else if (new AdConfig().getFacebookNativeId(getActivity()).length() != 0) {
                    loadFacebookNativeAd(false);
                } else if (new AdConfig().getGoogleNativeId(getActivity()).length() != 0) {
                    loadGoogleNativeAd(false);
                } else {
                    loadNativeBannerAd();
                }
            } else if (AppUtils.getInt(getActivity(), "add_data", 1) == 3) {
                if (new AdConfig().getFacebookNativeId(getActivity()).length() != 0) {
                    loadFacebookNativeAd(false);
                } else {
                    loadNativeBannerAd();
                }
            } else if (AppUtils.getInt(getActivity(), "add_data", 1) == 4) {
                if (new AdConfig().getGoogleNativeId(getActivity()).length() != 0) {
                    loadGoogleNativeAd(false);
                } else {
                    loadNativeBannerAd();
                }
            } else {
                // An unknown mode, or disabled ads, clears the slot without rewriting "add_data".
                // The same value keeps producing this result on later calls.
                clearAdLayout();
            }
        } else {
            clearAdLayout();
        }
    }

    /**
     * Middle tier of the slot fallback, following the same mode rules as loadBannerAd. Where that
     * method would hide the slot because no id is set, this one stores 0 and falls down to
     * loadBannerAd. With mode 0 stored, every later call goes straight to the banner tier.
     */
    public void loadNativeBannerAd() {
        if (AppUtils.isAdEnabled(getActivity())) {
            Logger.logDebug(this.logTag, "NativeBanner loadNativeBannerAd native_banner_add_data:" + AppUtils.getInt(getActivity(), "native_banner_add_data", 1));
            if (AppUtils.getInt(getActivity(), "native_banner_add_data", 1) == 1) {
                if (new AdConfig().getGoogleNativeBannerId(getActivity()).length() == 0 || new AdConfig().getFacebookNativeBannerId(getActivity()).length() == 0) {
                    if (new AdConfig().getGoogleNativeBannerId(getActivity()).length() != 0) {
                        loadGoogleNativeBannerAd(false);
                    } else if (new AdConfig().getFacebookNativeBannerId(getActivity()).length() != 0) {
                        loadFacebookNativeBannerAd(false);
                    } else {
                        AppUtils.putInt(getActivity(), "native_banner_add_data", 0);
                        loadBannerAd();
                    }
                } else if (AppUtils.getBoolean(getActivity(), "check_previous_load_native_banner_add_data", false)) {
                    int native_banner_ad_loading_generate_count = AppUtils.getInt(getActivity(), "native_banner_ad_loading_generate_count", 1);
                    int native_banner_ad_percentage = AppUtils.getInt(getActivity(), "native_banner_ad_percentage", 2);
                    Logger.logDebug(this.logTag, "NativeBanner loadNativeBannerAdd::native_banner_ad_loading_generate_count>>" + native_banner_ad_loading_generate_count);
                    Logger.logDebug(this.logTag, "NativeBanner loadNativeBannerAdd::native_banner_ad_percentage>>" + native_banner_ad_percentage);
                    if (native_banner_ad_loading_generate_count % native_banner_ad_percentage != 0) {
                        loadGoogleNativeBannerAd(false);
                    } else {
                        loadFacebookNativeBannerAd(false);
                    }
                } else {
                    loadGoogleNativeBannerAd(false);
                }
            } else if (AppUtils.getInt(getActivity(), "native_banner_add_data", 1) == 2) {
                if (new AdConfig().getGoogleNativeBannerId(getActivity()).length() == 0 || new AdConfig().getFacebookNativeBannerId(getActivity()).length() == 0) {
                    if (new AdConfig().getFacebookNativeBannerId(getActivity()).length() != 0) {
                        loadFacebookNativeBannerAd(false);
                    } else if (new AdConfig().getGoogleNativeBannerId(getActivity()).length() != 0) {
                        loadGoogleNativeBannerAd(false);
                    } else {
                        AppUtils.putInt(getActivity(), "native_banner_add_data", 0);
                        loadBannerAd();
                    }
                } else if (AppUtils.getBoolean(getActivity(), "check_previous_load_native_banner_add_data", false)) {
                    int native_banner_ad_loading_generate_count = AppUtils.getInt(getActivity(), "native_banner_ad_loading_generate_count", 1);
                    int native_banner_ad_percentage = AppUtils.getInt(getActivity(), "native_banner_ad_percentage", 2);
                    Logger.logDebug(this.logTag, "NativeBanner loadNativeBannerAdd::native_banner_ad_loading_generate_count>>" + native_banner_ad_loading_generate_count);
                    Logger.logDebug(this.logTag, "NativeBanner loadNativeBannerAdd::native_banner_ad_percentage>>" + native_banner_ad_percentage);
                    if (native_banner_ad_loading_generate_count % native_banner_ad_percentage != 0) {
                        loadFacebookNativeBannerAd(false);
                    } else {
                        loadGoogleNativeBannerAd(false);
                    }
                } else {
                    loadFacebookNativeBannerAd(false);
                }
            } else if (AppUtils.getInt(getActivity(), "native_banner_add_data", 1) == 3) {
                if (new AdConfig().getFacebookNativeBannerId(getActivity()).length() != 0) {
                    loadFacebookNativeBannerAd(false);
                } else {
                    AppUtils.putInt(getActivity(), "native_banner_add_data", 0);
                    loadBannerAd();
                }
            } else if (AppUtils.getInt(getActivity(), "native_banner_add_data", 1) == 4) {
                if (new AdConfig().getGoogleNativeBannerId(getActivity()).length() != 0) {
                    loadGoogleNativeBannerAd(false);
                } else {
                    AppUtils.putInt(getActivity(), "native_banner_add_data", 0);
                    loadBannerAd();
                }
            } else {
                AppUtils.putInt(getActivity(), "native_banner_add_data", 0);
                // Reached for any value other than 1 to 4. The mode is stored as 0 before moving
                // down to the banner tier.
                loadBannerAd();
            }
        } else {
            // With ads disabled, the banner tier is skipped, and the slot is only collapsed.
            collapseAdLayout();
        }
    }

    /**
     * Empties the slot, clears its tag and sets it GONE. The first call looks
     * the slot up by R.id.adLayout, so the content view must contain it by then, or the next line
     * throws.
     */
    public void hideAdLayout() {
        // When the slot is already bound, the early returns skip the lookup below.
        if (this.adLayout != null) {
            this.adLayout.removeAllViews();
            this.adLayout.setTag(null);
            if (this.adLayout.getVisibility() == View.VISIBLE) {
                this.adLayout.setVisibility(View.GONE);
                return;
            }
            return;
        }
        this.adLayout = (LinearLayout) findViewById(R.id.adLayout);
        this.adLayout.removeAllViews();
        this.adLayout.setTag(null);
        if (this.adLayout.getVisibility() == View.VISIBLE) {
            this.adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same steps as hideAdLayout. loadNativeAd calls this one when it gives up.
     */
    public void clearAdLayout() {
        if (this.adLayout != null) {
            this.adLayout.removeAllViews();
            this.adLayout.setTag(null);
            if (this.adLayout.getVisibility() == View.VISIBLE) {
                this.adLayout.setVisibility(View.GONE);
                return;
            }
            return;
        }
        this.adLayout = (LinearLayout) findViewById(R.id.adLayout);
        this.adLayout.removeAllViews();
        this.adLayout.setTag(null);
        if (this.adLayout.getVisibility() == View.VISIBLE) {
            this.adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same steps as hideAdLayout. loadNativeBannerAd calls this one when ads are disabled.
     */
    public void collapseAdLayout() {
        if (this.adLayout != null) {
            this.adLayout.removeAllViews();
            this.adLayout.setTag(null);
            if (this.adLayout.getVisibility() == View.VISIBLE) {
                this.adLayout.setVisibility(View.GONE);
                return;
            }
            return;
        }
        this.adLayout = (LinearLayout) findViewById(R.id.adLayout);
        this.adLayout.removeAllViews();
        this.adLayout.setTag(null);
        if (this.adLayout.getVisibility() == View.VISIBLE) {
            this.adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Logs a generic "content" event whose content_type marks activation. Any failure, including a
     * missing activity, is printed and swallowed.
     */
    public void logAppActivated() {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("content_type", "fb_mobile_activate_app");
            firebaseAnalytics.logEvent("content", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the class name of the referenced activity as a content view. setActivity calls this
     * right after storing the reference, which is why the reference is set first there.
     */
    public void logContentView() {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("fb_content", getActivity().getClass().getSimpleName());
            firebaseAnalytics.logEvent("fb_mobile_content_view", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of logAppActivated, logged with the deactivation content type.
     */
    public void logAppDeactivated() {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("content_type", "fb_mobile_deactivate_app");
            firebaseAnalytics.logEvent("content", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for loading an interstitial. With the delay setting on (default true),
     * checkInterstitialAd runs through processAdRunnable after the same random delay formula as
     * scheduleInterstitial. With the setting off, it runs at once. When a Facebook load succeeds
     * with the setting still on, the user waits through two random delays: one before the check
     * and one before the show.
     */
    public void checkProcessAdWithDelay() {
        if (AppUtils.getBoolean(getActivity(), "facebook_delay_add_with_display", true)) {
            long minInterval = AppUtils.getLong(getActivity(), "min_check_process_ad_interval", 100L);
            long maxInterval = AppUtils.getLong(getActivity(), "max_check_process_ad_interval", 500L);
            Random random = new Random();
            double range = maxInterval - minInterval;
            double nextDouble = random.nextDouble();
            long delay = minInterval + ((long) (range * nextDouble));
            Logger.logDebug(this.logTag, "CheckProcessAd random_number:" + delay);
            // Only the most recent request stays pending. Calling again before the delay ends
            // restarts the wait with a new delay.
            this.handler.removeCallbacks(this.processAdRunnable);
            this.handler.postDelayed(this.processAdRunnable, delay);
            return;
        }
        checkInterstitialAd();
    }

    /**
     * Unlike the Google and Facebook banner loaders, this loader adds nothing to the slot until
     * the ad has loaded. The slot keeps its old children until onAdLoaded replaces them or onError
     * clears them. On failure, it retries or switches network once, then drops to loadBannerAd.
     */
    private void loadFacebookNativeBannerAd(boolean isRetry) {
        Logger.logDebug(this.logTag, "NativeBanner loadFacebookNativeBannerAdd::isRetry>>" + isRetry);
        // Binds the slot lazily. On API 21, or on any model whose name contains "nexus", the slot
        // gets a software layer. The same block repeats in each loader.
        if (this.adLayout == null) {
            this.adLayout = (LinearLayout) findViewById(R.id.adLayout);
            try {
                int sdkInt = Build.VERSION.SDK_INT;
                boolean isApi21 = false;
                if (sdkInt == Build.VERSION_CODES.LOLLIPOP) {
                    isApi21 = true;
                }
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isApi21 || isNexus) {
                    this.adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        if (this.adLayout != null) {
            // The tag is cleared each time a loader takes over the slot. The hide methods clear it
            // too.
            this.adLayout.setTag(null);
            // 102 dp is the 100 dp native banner plus 1 dp padding at top and
            // bottom; at density 2.0 that gives a 204 px minimum and 2 px padding.
            this.adLayout.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 102.0f, getResources().getDisplayMetrics()));
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics());
            // Facebook loaders pad all four sides, while the Google loaders pad only top and
            // bottom.
            this.adLayout.setBackgroundResource(R.drawable.add_border_color);
            this.adLayout.setPadding(padding, padding, padding, padding);
        }
        // A new ad object replaces the field on every call, including retries started from
        // onError.
        this.facebookNativeBannerAd = new NativeBannerAd(getActivity(), new AdConfig().getFacebookNativeBannerId(getActivity()));
        this.facebookNativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                Logger.logDebug(LocalBaseActivity.this.logTag, "NativeBanner loadFacebookNativeBannerAdd:onAdClicked");
                LocalBaseActivity.this.logAdAction("Facebook", "Native Banner Add Clicked");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.logDebug(LocalBaseActivity.this.logTag, "NativeBanner loadFacebookNativeBannerAdd : onAdsLoaded");
                try {
                    LocalBaseActivity.this.logAdAction("Facebook", "Native Banner Add Displayed");
                    AdConfigManager.incrementNativeBannerLoadingCount(LocalBaseActivity.this.getActivity());
                    // The field is rechecked here, because onDestroy or a failed retry may have
                    // replaced or nulled it after the load started.
                    if (LocalBaseActivity.this.facebookNativeBannerAd != null && LocalBaseActivity.this.facebookNativeBannerAd.isAdLoaded()) {
                        // Unregistering drops any views bound to an earlier render before the slot
                        // is emptied and refilled.
                        LocalBaseActivity.this.facebookNativeBannerAd.unregisterView();
                        LocalBaseActivity.this.adLayout.removeAllViews();
                        // HEIGHT_100 matches the 102 dp minimum set above.
                        View render = NativeBannerAdView.render(LocalBaseActivity.this.getActivity(), LocalBaseActivity.this.facebookNativeBannerAd, NativeBannerAdView.Type.HEIGHT_100, new NativeAdViewAttributes(LocalBaseActivity.this.getActivity()).setBackgroundColor(Color.WHITE).setTitleTextColor(-11643291).setDescriptionTextColor(-7301988).setButtonBorderColor(-12549889).setButtonTextColor(-12549889).setButtonColor(Color.WHITE));
                        // Index 0 places the rendered view first in the slot.
                        LocalBaseActivity.this.adLayout.addView(render, 0);
                        LocalBaseActivity.this.adLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                try {
                    Logger.logDebug(LocalBaseActivity.this.logTag, "NativeBanner loadFacebookNativeBannerAdd AdError :" + adError.getErrorMessage());
                    Logger.logDebug(LocalBaseActivity.this.logTag, "NativeBanner loadFacebookNativeBannerAdd AdError :" + adError.getErrorCode());
                    LocalBaseActivity.this.logAdAction("Native Banner", adError.getErrorMessage());
                    LocalBaseActivity.this.logAdAction("Facebook", "Native Banner Failed To ReceiveAd");
                    if (LocalBaseActivity.this.facebookNativeBannerAd != null) {
                        LocalBaseActivity.this.facebookNativeBannerAd.unregisterView();
                        LocalBaseActivity.this.facebookNativeBannerAd.destroy();
                        LocalBaseActivity.this.facebookNativeBannerAd = null;
                    }
                    if (LocalBaseActivity.this.adLayout != null) {
                        LocalBaseActivity.this.adLayout.removeAllViews();
                    }
                    Logger.logDebug(LocalBaseActivity.this.logTag, "NativeBanner loadFacebookNativeBannerAdd:onAdFailedToLoad>>" + isRetry);
                    AdConfigManager.incrementNativeBannerFacebookError(LocalBaseActivity.this.getActivity());
                    // A retry that fails again skips the second network and goes to the banner
                    // tier, so each tier makes at most two attempts.
                    if (isRetry) {
                        LocalBaseActivity.this.loadBannerAd();
                    } else if (AppUtils.getInt(LocalBaseActivity.this.getActivity(), "native_banner_add_data", 1) != 1 && AppUtils.getInt(LocalBaseActivity.this.getActivity(), "native_banner_add_data", 1) != 2) {
                        LocalBaseActivity.this.logAdAction("Facebook", "Native Banner Add Retry");
                        LocalBaseActivity.this.loadFacebookNativeBannerAd(true);
                    } else if (new AdConfig().getGoogleNativeBannerId(LocalBaseActivity.this.getActivity()).length() != 0) {
                        LocalBaseActivity.this.loadGoogleNativeBannerAd(true);
                    } else {
                        // With no Google id, a Google native-banner error is still counted before
                        // dropping to the banner tier.
                        AdConfigManager.incrementNativeBannerGoogleError(LocalBaseActivity.this.getActivity());
                        LocalBaseActivity.this.loadBannerAd();
                    }
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.logDebug(LocalBaseActivity.this.logTag, "NativeBanner loadFacebookNativeBannerAdd:onLoggingImpression");
                LocalBaseActivity.this.logAdAction("Facebook", "Native Banner Impression");
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                Logger.logDebug(LocalBaseActivity.this.logTag, "NativeBanner loadFacebookNativeBannerAdd : onMediaDownloaded");
            }
        });
        this.facebookNativeBannerAd.loadAd();
    }

    /**
     * Places the AdView in the slot as soon as the load starts. On failure, it retries or switches
     * network once, then hides the slot, because the banner is the last tier.
     */
    private void loadGoogleBannerAd(boolean isRetry) {
        Logger.logDebug(this.logTag, "Banner loadGoogleBannerAdd:" + isRetry);
        if (this.adLayout == null) {
            this.adLayout = (LinearLayout) findViewById(R.id.adLayout);
            try {
                int sdkInt = Build.VERSION.SDK_INT;
                boolean isApi21 = false;
                if (sdkInt == Build.VERSION_CODES.LOLLIPOP) {
                    isApi21 = true;
                }
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isApi21 || isNexus) {
                    this.adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        if (this.adLayout != null) {
            this.adLayout.setTag(null);
            // 52 dp is the 50 dp banner height plus 1 dp padding at top and bottom. At density 3.0
            // that is a 156 px minimum with 3 px padding.
            this.adLayout.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52.0f, getResources().getDisplayMetrics()));
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics());
            // A stored false swaps the border drawable for a transparent background. The padding
            // stays either way.
            if (AppUtils.getBoolean(getActivity(), "set_google_add_border_padding", true)) {
                this.adLayout.setBackgroundResource(R.drawable.add_border_color);
            } else {
                this.adLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            this.adLayout.setPadding(0, padding, 0, padding);
        }
        // Initialisation runs on every Google banner load that has an app id stored. Without one,
        // the load continues uninitialised.
        if (new AdConfig().getGoogleAppId(getActivity()).length() != 0) {
            MobileAds.initialize(getActivity(), new AdConfig().getGoogleAppId(getActivity()));
        }
        this.googleBannerAd = new AdView(getActivity());
        this.googleBannerAd.setAdUnitId(new AdConfig().getGoogleBannerId(getActivity()));
        // The first attempt asks for an adaptive smart banner. A retry asks for the fixed 320 × 50
        // dp banner size.
        if (isRetry) {
            this.googleBannerAd.setAdSize(AdSize.BANNER);
        } else {
            this.googleBannerAd.setAdSize(AdSize.SMART_BANNER);
        }
        this.googleBannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.logDebug(LocalBaseActivity.this.logTag, "Banner loadGoogleBannerAdd:onAdClicked");
                LocalBaseActivity.this.logAdAction("Admob", "Banner Add Clicked");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.logDebug(LocalBaseActivity.this.logTag, "Banner loadGoogleBannerAdd:onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                try {
                    Logger.logDebug(LocalBaseActivity.this.logTag, "Banner loadGoogleBannerAdd AdError:" + errorCode);
                    LocalBaseActivity.this.logAdAction("Banner", "" + errorCode);
                    LocalBaseActivity.this.logAdAction("Admob", "Banner Failed To ReceiveAd");
                    if (LocalBaseActivity.this.googleBannerAd != null) {
                        LocalBaseActivity.this.googleBannerAd.destroy();
                        LocalBaseActivity.this.googleBannerAd = null;
                    }
                    if (LocalBaseActivity.this.adLayout != null) {
                        LocalBaseActivity.this.adLayout.removeAllViews();
                        LocalBaseActivity.this.adLayout.setTag(null);
                    }
                    Logger.logDebug(LocalBaseActivity.this.logTag, "Banner loadGoogleBannerAdd:onAdFailedToLoad>>" + isRetry);
                    AdConfigManager.incrementBannerGoogleError(LocalBaseActivity.this.getActivity());
                    // On a second failure the slot is hidden, with no further tier.
                    if (isRetry) {
                        LocalBaseActivity.this.hideAdLayout();
                    } else if (AppUtils.getInt(LocalBaseActivity.this.getActivity(), "banner_add_data", 1) != 1 && AppUtils.getInt(LocalBaseActivity.this.getActivity(), "banner_add_data", 1) != 2) {
                        LocalBaseActivity.this.logAdAction("Admob", "Banner Add Retry");
                        LocalBaseActivity.this.loadGoogleBannerAd(true);
                    } else if (new AdConfig().getFacebookBannerId(LocalBaseActivity.this.getActivity()).length() != 0) {
                        LocalBaseActivity.this.loadFacebookBannerAd(true);
                    } else {
                        AdConfigManager.incrementBannerFacebookError(LocalBaseActivity.this.getActivity());
                        LocalBaseActivity.this.hideAdLayout();
                    }
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logger.logDebug(LocalBaseActivity.this.logTag, "Banner loadGoogleBannerAdd:onAdImpression");
                LocalBaseActivity.this.logAdAction("Admob", "Banner Impression");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Logger.logDebug(LocalBaseActivity.this.logTag, "Banner loadGoogleBannerAdd:onAdLeftApplication");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.logDebug(LocalBaseActivity.this.logTag, "Banner loadGoogleBannerAdd:onAdLoaded");
                // Counts a fill, which feeds the stored count used by the banner rotation in
                // loadBannerAd.
                AdConfigManager.incrementBannerLoadingCount(LocalBaseActivity.this.getActivity());
                LocalBaseActivity.this.logAdAction("Admob", "Banner Add Displayed");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.logDebug(LocalBaseActivity.this.logTag, "Banner loadGoogleBannerAdd:onAdOpened");
            }
        });
        this.googleBannerAd.loadAd(buildAdRequest());
        // The AdView is placed and made visible before any fill arrives. On
        // failure the listener empties the slot again.
        if (this.adLayout != null) {
            this.adLayout.removeAllViews();
            this.adLayout.addView(this.googleBannerAd);
            if (this.adLayout.getVisibility() == View.GONE) {
                this.adLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads a medium-rectangle AdView under the Google native id and places it at once. On
     * failure, it retries or switches network once, then drops to loadNativeBannerAd.
     */
    private void loadGoogleNativeAd(boolean isRetry) {
        Logger.logDebug(this.logTag, "NativeAd loadGoogleNativeAdd:" + isRetry);
        if (this.adLayout == null) {
            this.adLayout = (LinearLayout) findViewById(R.id.adLayout);
            try {
                int sdkInt = Build.VERSION.SDK_INT;
                boolean isApi21 = false;
                if (sdkInt == Build.VERSION_CODES.LOLLIPOP) {
                    isApi21 = true;
                }
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isApi21 || isNexus) {
                    this.adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        if (this.adLayout != null) {
            this.adLayout.setTag(null);
            // 252 dp is the 250 dp height of the medium rectangle plus 1 dp padding at top and
            // bottom. At density 2.0 that is 504 px.
            this.adLayout.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 252.0f, getResources().getDisplayMetrics()));
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics());
            if (AppUtils.getBoolean(getActivity(), "set_google_add_border_padding", true)) {
                this.adLayout.setBackgroundResource(R.drawable.add_border_color);
            } else {
                this.adLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            this.adLayout.setPadding(0, padding, 0, padding);
        }
        this.googleNativeAd = new AdView(getActivity());
        this.googleNativeAd.setAdUnitId(new AdConfig().getGoogleNativeId(getActivity()));
        this.googleNativeAd.setAdSize(AdSize.MEDIUM_RECTANGLE);
        this.googleNativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.logDebug(LocalBaseActivity.this.logTag, "NativeAd loadGoogleNativeAdd:onAdClicked");
                LocalBaseActivity.this.logAdAction("Admob", "Native Add Clicked");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.logDebug(LocalBaseActivity.this.logTag, "NativeAd loadGoogleNativeAdd:onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                try {
                    Logger.logDebug(LocalBaseActivity.this.logTag, "NativeAd loadGoogleNativeAdd:onAdFailedToLoad>>" + errorCode);
                    LocalBaseActivity.this.logAdAction("Native", "" + errorCode);
                    LocalBaseActivity.this.logAdAction("Admob", "Native Failed To ReceiveAd");
                    if (LocalBaseActivity.this.googleNativeAd != null) {
                        LocalBaseActivity.this.googleNativeAd.destroy();
                        LocalBaseActivity.this.googleNativeAd = null;
                    }
                    if (LocalBaseActivity.this.adLayout != null) {
                        LocalBaseActivity.this.adLayout.removeAllViews();
                    }
                    Logger.logDebug(LocalBaseActivity.this.logTag, "NativeAd loadGoogleNativeAdd:onAdFailedToLoad>>" + isRetry);
                    // A second failure moves down to the native-banner tier.
                    if (isRetry) {
                        LocalBaseActivity.this.loadNativeBannerAd();
                    } else if (AppUtils.getInt(LocalBaseActivity.this.getActivity(), "add_data", 1) != 1 && AppUtils.getInt(LocalBaseActivity.this.getActivity(), "add_data", 1) != 2) {
                        LocalBaseActivity.this.logAdAction("Admob", "Native Add Retry");
                        LocalBaseActivity.this.loadGoogleNativeAd(true);
                    } else if (new AdConfig().getFacebookNativeId(LocalBaseActivity.this.getActivity()).length() != 0) {
                        LocalBaseActivity.this.loadFacebookNativeAd(true);
                    } else {
                        LocalBaseActivity.this.loadNativeBannerAd();
                    }
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logger.logDebug(LocalBaseActivity.this.logTag, "NativeAd loadGoogleNativeAdd:onAdImpression");
                LocalBaseActivity.this.logAdAction("Admob", "Native Impression");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Logger.logDebug(LocalBaseActivity.this.logTag, "NativeAd loadGoogleNativeAdd:onAdLeftApplication");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.logDebug(LocalBaseActivity.this.logTag, "NativeAd loadGoogleNativeAdd:onAdLoaded");
                LocalBaseActivity.this.logAdAction("Admob", "Native Add Displayed");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.logDebug(LocalBaseActivity.this.logTag, "NativeAd loadGoogleNativeAdd:onAdOpened");
            }
        });
        this.googleNativeAd.loadAd(buildAdRequest());
        if (this.adLayout != null) {
            this.adLayout.removeAllViews();
            this.adLayout.addView(this.googleNativeAd);
            if (this.adLayout.getVisibility() == View.GONE) {
                this.adLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads a Google large banner under the native-banner id and places it at once. On failure, it
     * retries or switches network once, then drops to loadBannerAd.
     */
    private void loadGoogleNativeBannerAd(boolean isRetry) {
        Logger.logDebug(this.logTag, "NativeBanner loadGoogleNativeBannerAdd:" + isRetry);
        if (this.adLayout == null) {
            this.adLayout = (LinearLayout) findViewById(R.id.adLayout);
            try {
                int sdkInt = Build.VERSION.SDK_INT;
                boolean isApi21 = false;
                if (sdkInt == Build.VERSION_CODES.LOLLIPOP) {
                    isApi21 = true;
                }
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isApi21 || isNexus) {
                    this.adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        if (this.adLayout != null) {
            // 102 dp is the 100 dp large-banner height plus 1 dp padding at top and bottom.
            this.adLayout.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 102.0f, getResources().getDisplayMetrics()));
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics());
            if (AppUtils.getBoolean(getActivity(), "set_google_add_border_padding", true)) {
                this.adLayout.setBackgroundResource(R.drawable.add_border_color);
            } else {
                this.adLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            this.adLayout.setPadding(0, padding, 0, padding);
        }
        if (new AdConfig().getGoogleAppId(getActivity()).length() != 0) {
            MobileAds.initialize(getActivity(), new AdConfig().getGoogleAppId(getActivity()));
        }
        this.googleNativeBannerAd = new AdView(getActivity());
        this.googleNativeBannerAd.setAdUnitId(new AdConfig().getGoogleNativeBannerId(getActivity()));
        this.googleNativeBannerAd.setAdSize(AdSize.LARGE_BANNER);
        this.googleNativeBannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.logDebug(LocalBaseActivity.this.logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdClicked");
                LocalBaseActivity.this.logAdAction("Admob", "Native Banner Add Clicked");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.logDebug(LocalBaseActivity.this.logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdClosed");
            }


            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                try {
                    Logger.logDebug(LocalBaseActivity.this.logTag, "NativeBanner loadGoogleNativeBannerAdd AdError:" + errorCode);
                    LocalBaseActivity.this.logAdAction("Native Banner", "" + errorCode);
                    LocalBaseActivity.this.logAdAction("Admob", "Native Banner Failed To ReceiveAd");
                    if (LocalBaseActivity.this.googleNativeBannerAd != null) {
                        LocalBaseActivity.this.googleNativeBannerAd.destroy();
                        LocalBaseActivity.this.googleNativeBannerAd = null;
                    }
                    if (LocalBaseActivity.this.adLayout != null) {
                        LocalBaseActivity.this.adLayout.removeAllViews();
                        LocalBaseActivity.this.adLayout.setTag(null);
                    }
                    Logger.logDebug(LocalBaseActivity.this.logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdFailedToLoad>>" + isRetry);
                    AdConfigManager.incrementNativeBannerGoogleError(LocalBaseActivity.this.getActivity());
                    // A second failure drops to the banner tier.
                    if (isRetry) {
                        LocalBaseActivity.this.loadBannerAd();
                    } else if (AppUtils.getInt(LocalBaseActivity.this.getActivity(), "native_banner_add_data", 1) != 1 && AppUtils.getInt(LocalBaseActivity.this.getActivity(), "native_banner_add_data", 1) != 2) {
                        LocalBaseActivity.this.logAdAction("Admob", "Native Banner Add Retry");
                        LocalBaseActivity.this.loadGoogleNativeBannerAd(true);
                    } else if (new AdConfig().getFacebookNativeBannerId(LocalBaseActivity.this.getActivity()).length() != 0) {
                        LocalBaseActivity.this.loadFacebookNativeBannerAd(true);
                    } else {
                        AdConfigManager.incrementNativeBannerFacebookError(LocalBaseActivity.this.getActivity());
                        LocalBaseActivity.this.loadBannerAd();
                    }
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logger.logDebug(LocalBaseActivity.this.logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdImpression");
                LocalBaseActivity.this.logAdAction("Admob", "Native Banner Impression");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Logger.logDebug(LocalBaseActivity.this.logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdLeftApplication");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.logDebug(LocalBaseActivity.this.logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdLoaded");
                LocalBaseActivity.this.logAdAction("Admob", "Native Banner Add Displayed");
                AdConfigManager.incrementNativeBannerLoadingCount(LocalBaseActivity.this.getActivity());
                // If another call hid the slot while this ad was loading, the slot is made visible
                // again on fill.
                if (LocalBaseActivity.this.adLayout != null && LocalBaseActivity.this.adLayout.getVisibility() == View.GONE) {
                    LocalBaseActivity.this.adLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.logDebug(LocalBaseActivity.this.logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdOpened");
            }
        });
        this.googleNativeBannerAd.loadAd(buildAdRequest());
        if (this.adLayout != null) {
            this.adLayout.removeAllViews();
            this.adLayout.addView(this.googleNativeBannerAd);
            if (this.adLayout.getVisibility() == View.GONE) {
                this.adLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Starts a load only when no ad exists, or when the current one is neither loaded nor loading.
     * In any other state it only logs, so repeated checks do not discard a ready ad.
     */
    private void preloadGoogleInterstitialAd(final boolean isRetry) {
        if (this.googleInterstitialAd == null || (!this.googleInterstitialAd.isLoaded() && !this.googleInterstitialAd.isLoading())) {
            Logger.logDebug(AdConfigManager.logTag, "Interstitial preloadGoogleInterstitialAd New Load");
            // The activity itself is passed as the context here, rather than the referenced
            // activity.
            this.googleInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            this.googleInterstitialAd.setAdUnitId(new AdConfig().getGoogleInterstitialId(getActivity()));
            this.googleInterstitialAd.loadAd(buildAdRequest());
            this.googleInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    Logger.logDebug(AdConfigManager.logTag, "Interstitial preloadGoogleInterstitialAd: onAdClicked");
                    LocalBaseActivity.this.logAdAction("Admob", "Interstitial Add Clicked");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Logger.logDebug(AdConfigManager.logTag, "Interstitial preloadGoogleInterstitialAd: onAdClosed");
                    // Nulling the field makes the next preload build a new instance, because a
                    // closed interstitial is not shown again.
                    if (LocalBaseActivity.this.googleInterstitialAd != null) {
                        LocalBaseActivity.this.googleInterstitialAd = null;
                    }
                    // Runs the continuation stored by processDirectAd, if one is still pending.
                    LocalBaseActivity.this.runDirectAdCallback();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        if (LocalBaseActivity.this.googleInterstitialAd != null) {
                            LocalBaseActivity.this.googleInterstitialAd = null;
                        }
                        Logger.logDebug(AdConfigManager.logTag, "Interstitial preloadGoogleInterstitialAd: AdError:" + errorCode);
                        LocalBaseActivity.this.logAdAction("Interstitial", "" + errorCode);
                        LocalBaseActivity.this.logAdAction("Admob", "Interstitial Failed To ReceiveAd");
                        AdConfigManager.incrementInterstitialGoogleError(LocalBaseActivity.this.getActivity());
                        // Interstitial failures have no lower tier. After the one retry or network
                        // switch, nothing more is loaded.
                        if (!isRetry) {
                            // Modes other than 1 and 2 retry Google once. Otherwise Facebook is
                            // tried once when its id is set, and when it is not, only a Facebook
                            // error is counted.
                            if (AppUtils.getInt(LocalBaseActivity.this.getActivity(), "interstitial_add_data", 1) != 1 && AppUtils.getInt(LocalBaseActivity.this.getActivity(), "interstitial_add_data", 1) != 2) {
                                LocalBaseActivity.this.logAdAction("Admob", "Interstitial Add Retry");
                                LocalBaseActivity.this.preloadGoogleInterstitialAd(true);
                            } else if (new AdConfig().getFacebookInterstitialId(LocalBaseActivity.this.getActivity()).length() != 0) {
                                LocalBaseActivity.this.loadFacebookInterstitialAd(true);
                            } else {
                                AdConfigManager.incrementInterstitialFacebookError(LocalBaseActivity.this.getActivity());
                            }
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    Logger.logDebug(AdConfigManager.logTag, "interstitialGooglePreLoadAd: onAdImpression");
                    LocalBaseActivity.this.logAdAction("Admob", "Interstitial Impression");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    Logger.logDebug(AdConfigManager.logTag, "Interstitial preloadGoogleInterstitialAd: onAdLeftApplication");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Logger.logDebug(AdConfigManager.logTag, "Interstitial preloadGoogleInterstitialAd: New onAdLoaded");
                    LocalBaseActivity.this.logAdAction("Admob", "Interstitial Add Loaded");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Logger.logDebug(AdConfigManager.logTag, "Interstitial preloadGoogleInterstitialAd: onAdOpened");
                }
            });
            return;
        }
        Logger.logDebug(AdConfigManager.logTag, "Interstitial preloadGoogleInterstitialAd Already Loaded");
    }

    /**
     * true shows the dialog, false dismisses it. Exceptions on either side are logged and
     * swallowed, so callers in listeners and runnables can call it freely.
     */
    private void showProgressDialog(boolean show) {
        if (show) {
            try {
                // Message, title and cancelability are fixed when the dialog is first built. A
                // later change to "set_cancelable" has no effect on this activity's dialog.
                if (this.progressDialog == null) {
                    this.progressDialog = new ProgressDialog(getActivity());
                    this.progressDialog.setMessage(getString(R.string.please_wait));
                    this.progressDialog.setTitle("");
                    this.progressDialog.setIndeterminate(true);
                    this.progressDialog.setCancelable(AppUtils.getBoolean(getActivity(), "set_cancelable", true));
                }
                // The dialog appears only while both stored flags are true (both default to true).
                // The showing check keeps a second call from stacking it.
                if (AppUtils.getBoolean(getActivity(), "show_progress", true) && AppUtils.getBoolean(getActivity(), "facebook_start_activity_ad", true) && !this.progressDialog.isShowing()) {
                    this.progressDialog.show();
                }
            } catch (Exception e) {
                try {
                    Logger.logError(e);
                } catch (Exception e2) {
                    Logger.logError(e2);
                }
            }
        } else {
            try {
                if (this.progressDialog != null) {
                    // Cancel is followed by hide, and the instance is kept for the next show.
                    this.progressDialog.cancel();
                    this.progressDialog.hide();
                }
            } catch (Exception e) {
                try {
                    Logger.logError(e);
                } catch (Exception e2) {
                    Logger.logError(e2);
                }
            }
        }
    }

    /**
     * Loads a Facebook interstitial with the dialog up while it loads. On load, depending on
     * stored flags, it shows the ad at once, schedules the show after a random delay, or leaves
     * the ad ready for processDirectAd. On failure, it retries or switches network once, like the
     * Google preload.
     */
    private void loadFacebookInterstitialAd(final boolean isRetry) {
        Logger.logDebug(this.logTag, "Interstitial loadFacebookInterstitialAd:new loaded");
        showProgressDialog(true);
        // The previous instance is destroyed before the new one replaces the field, so only one
        // Facebook interstitial is held at a time.
        if (this.facebookInterstitialAd != null) {
            this.facebookInterstitialAd.destroy();
            this.facebookInterstitialAd = null;
        }
        this.facebookInterstitialAd = new InterstitialAd(this, new AdConfig().getFacebookInterstitialId(getActivity()));
        this.facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                Logger.logDebug(LocalBaseActivity.this.logTag, "Interstitial loadFacebookInterstitialAd:onAdClicked");
                LocalBaseActivity.this.showProgressDialog(false);
                LocalBaseActivity.this.logAdAction("Facebook", "Interstitial Add Clicked");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LocalBaseActivity.this.showProgressDialog(false);
                Logger.logDebug(LocalBaseActivity.this.logTag, "Interstitial loadFacebookInterstitialAd:onAdLoaded");
                // With "facebook_start_activity_ad" false, the ad stays loaded in the field, and
                // processDirectAd can show it later.
                if (AppUtils.getBoolean(LocalBaseActivity.this.getActivity(), "facebook_start_activity_ad", true)) {
                    // With the delay setting on, scheduleInterstitial raises the dialog again and
                    // posts the show, so the user sees the dialog, then a wait, then the ad.
                    if (AppUtils.getBoolean(LocalBaseActivity.this.getActivity(), "facebook_delay_add_with_display", true)) {
                        LocalBaseActivity.this.scheduleInterstitial();
                        return;
                    }
                    LocalBaseActivity.this.logAdAction("Facebook", "Interstitial Add Displayed");
                    AdConfigManager.incrementInterstitialLoadingCount(LocalBaseActivity.this.getActivity());
                    AdConfigManager.resetDirectAdCounter(LocalBaseActivity.this.getActivity());
                    AppUtils.putLong(LocalBaseActivity.this.getActivity(), "previous_load_add_timemills", System.currentTimeMillis());
                    LocalBaseActivity.this.facebookInterstitialAd.show();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                try {
                    Logger.logDebug(LocalBaseActivity.this.logTag, "Interstitial loadFacebookInterstitialAd AdError :" + adError.getErrorMessage());
                    Logger.logDebug(LocalBaseActivity.this.logTag, "Interstitial loadFacebookInterstitialAd AdError :" + adError.getErrorCode());
                    LocalBaseActivity.this.showProgressDialog(false);
                    if (LocalBaseActivity.this.facebookInterstitialAd != null) {
                        LocalBaseActivity.this.facebookInterstitialAd.destroy();
                        LocalBaseActivity.this.facebookInterstitialAd = null;
                    }
                    LocalBaseActivity.this.logAdAction("Interstitial", adError.getErrorMessage());
                    LocalBaseActivity.this.logAdAction("Facebook", "Interstitial Failed To ReceiveAd");
                    AdConfigManager.incrementInterstitialFacebookError(LocalBaseActivity.this.getApplicationContext());
                    // Uses the same retry rule as the Google preload, with the networks swapped.
                    if (!isRetry) {
                        if (AppUtils.getInt(LocalBaseActivity.this.getApplicationContext(), "interstitial_add_data", 1) != 1 && AppUtils.getInt(LocalBaseActivity.this.getApplicationContext(), "interstitial_add_data", 1) != 2) {
                            LocalBaseActivity.this.logAdAction("Facebook", "Interstitial Add Retry");
                            LocalBaseActivity.this.loadFacebookInterstitialAd(true);
                        } else if (new AdConfig().getGoogleInterstitialId(LocalBaseActivity.this.getActivity()).length() != 0) {
                            LocalBaseActivity.this.preloadGoogleInterstitialAd(true);
                        } else {
                            AdConfigManager.incrementInterstitialGoogleError(LocalBaseActivity.this.getActivity());
                        }
                    }
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Logger.logDebug(LocalBaseActivity.this.logTag, "Interstitial loadFacebookInterstitialAd:onInterstitialDismissed");
                // Dismissal frees the ad and then runs any pending continuation from
                // processDirectAd. Without this, a caller waiting on the ad would never proceed.
                LocalBaseActivity.this.showProgressDialog(false);
                if (LocalBaseActivity.this.facebookInterstitialAd != null) {
                    LocalBaseActivity.this.facebookInterstitialAd.destroy();
                    LocalBaseActivity.this.facebookInterstitialAd = null;
                }
                LocalBaseActivity.this.runDirectAdCallback();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Logger.logDebug(LocalBaseActivity.this.logTag, "Interstitial loadFacebookInterstitialAd:onInterstitialDisplayed");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.logDebug(LocalBaseActivity.this.logTag, "Interstitial loadFacebookInterstitialAd:onLoggingImpression");
                LocalBaseActivity.this.logAdAction("Facebook", "Interstitial Impression");
            }
        });
        // The video flag asks the SDK to cache video assets during the load.
        this.facebookInterstitialAd.loadAd(EnumSet.of(CacheFlag.VIDEO));
    }

    /**
     * Renders a Facebook native ad into the slot only after it loads, then forces the rendered
     * view to 300 dp. On failure, it retries or switches network once, then drops to
     * loadNativeBannerAd.
     */
    private void loadFacebookNativeAd(boolean isRetry) {
        Logger.logDebug(this.logTag, "NativeAd loadFacebookNativeAdd::isRetry>>" + isRetry);
        if (this.adLayout == null) {
            this.adLayout = (LinearLayout) findViewById(R.id.adLayout);
            try {
                int sdkInt = Build.VERSION.SDK_INT;
                boolean isApi21 = false;
                if (sdkInt == Build.VERSION_CODES.LOLLIPOP) {
                    isApi21 = true;
                }
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isApi21 || isNexus) {
                    this.adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        if (this.adLayout != null) {
            this.adLayout.setTag(null);
            // 302 dp is the 300 dp forced render height plus 1 dp padding at top and bottom.
            this.adLayout.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 302.0f, getResources().getDisplayMetrics()));
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics());
            this.adLayout.setBackgroundResource(R.drawable.add_border_color);
            this.adLayout.setPadding(padding, padding, padding, padding);
        }
        this.facebookNativeAd = new NativeAd(getActivity(), new AdConfig().getFacebookNativeId(getActivity()));
        this.facebookNativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                Logger.logDebug(LocalBaseActivity.this.logTag, "NativeAd loadFacebookNativeAdd:onAdClicked");
                LocalBaseActivity.this.logAdAction("Facebook", "Native Add Clicked");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.logDebug(LocalBaseActivity.this.logTag, "NativeAd loadFacebookNativeAdd : onAdsLoaded");
                try {
                    LocalBaseActivity.this.logAdAction("Facebook", "Native Add Displayed");
                    if (LocalBaseActivity.this.facebookNativeAd != null && LocalBaseActivity.this.facebookNativeAd.isAdLoaded()) {
                        LocalBaseActivity.this.facebookNativeAd.unregisterView();
                        LocalBaseActivity.this.adLayout.removeAllViews();
                        View render = NativeAdView.render(LocalBaseActivity.this.getActivity(), LocalBaseActivity.this.facebookNativeAd, new NativeAdViewAttributes(LocalBaseActivity.this.getActivity()).setBackgroundColor(Color.WHITE).setTitleTextColor(-11643291).setDescriptionTextColor(-7301988).setButtonBorderColor(-12549889).setButtonTextColor(-12549889).setButtonColor(Color.WHITE));
                        // The view is added with height 0, which gives it layout params.
                        // forceAdViewHeight then replaces that height with 300 dp.
                        LocalBaseActivity.this.adLayout.addView(render, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                        LocalBaseActivity.this.adLayout.setVisibility(View.VISIBLE);
                        LocalBaseActivity.this.forceAdViewHeight(render);
                    }
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                try {
                    Logger.logDebug(LocalBaseActivity.this.logTag, "NativeAd loadFacebookNativeAdd onAdError : " + adError.getErrorMessage());
                    Logger.logDebug(LocalBaseActivity.this.logTag, "NativeAd loadFacebookNativeAdd onAdError : " + adError.getErrorCode());
                    LocalBaseActivity.this.logAdAction("Native", adError.getErrorMessage());
                    LocalBaseActivity.this.logAdAction("Facebook", "Native Failed To ReceiveAd");
                    if (LocalBaseActivity.this.facebookNativeAd != null) {
                        LocalBaseActivity.this.facebookNativeAd.unregisterView();
                        LocalBaseActivity.this.facebookNativeAd.destroy();
                        LocalBaseActivity.this.facebookNativeAd = null;
                    }
                    // A first failure in modes other than 1 and 2 retries Facebook once. Modes 1
                    // and 2 try Google native once when its id is set, and otherwise drop to
                    // native banner. Any second failure also drops to native banner.
                    if (!isRetry) {
                        if (AppUtils.getInt(LocalBaseActivity.this.getActivity(), "add_data", 1) != 1 && AppUtils.getInt(LocalBaseActivity.this.getActivity(), "add_data", 1) != 2) {
                            LocalBaseActivity.this.logAdAction("Facebook", "Native Add Retry");
                            LocalBaseActivity.this.loadFacebookNativeAd(true);
                        } else if (new AdConfig().getGoogleNativeId(LocalBaseActivity.this.getActivity()).length() != 0) {
                            LocalBaseActivity.this.loadGoogleNativeAd(true);
                        } else {
                            LocalBaseActivity.this.loadNativeBannerAd();
                        }
                    } else {
                        LocalBaseActivity.this.loadNativeBannerAd();
                    }
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.logDebug(LocalBaseActivity.this.logTag, "NativeAd loadFacebookNativeAdd:onLoggingImpression");
                LocalBaseActivity.this.logAdAction("Facebook", "Native Impression");
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                Logger.logDebug(LocalBaseActivity.this.logTag, "NativeAd loadFacebookNativeAdd : onMediaDownloaded");
            }
        });
        this.facebookNativeAd.loadAd();
    }

    /**
     * A weak reference, so this object does not keep the activity alive. The reference is stored
     * before logContentView, because that method reads the activity through it.
     */
    public void setActivity(AppCompatActivity activity) {
        this.activityRef = new WeakReference<>(activity);
        logContentView();
    }

    /**
     * Places a Facebook banner AdView in the slot as soon as the load starts. On failure, it
     * retries or switches network once, then hides the slot.
     */
    private void loadFacebookBannerAd(boolean isRetry) {
        Logger.logDebug(this.logTag, "Banner loadFacebookBannerAdd::isRetry>>" + isRetry);
        if (this.adLayout == null) {
            this.adLayout = (LinearLayout) findViewById(R.id.adLayout);
            try {
                int sdkInt = Build.VERSION.SDK_INT;
                boolean isApi21 = false;
                if (sdkInt == Build.VERSION_CODES.LOLLIPOP) {
                    isApi21 = true;
                }
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isApi21 || isNexus) {
                    this.adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        if (this.adLayout != null) {
            this.adLayout.setTag(null);
            // The 52 dp minimum fits the 50 dp banner plus padding. The 90 dp tablet banner makes
            // the slot taller than this minimum.
            this.adLayout.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52.0f, getResources().getDisplayMetrics()));
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics());
            this.adLayout.setBackgroundResource(R.drawable.add_border_color);
            this.adLayout.setPadding(padding, padding, padding, padding);
        }
        // The "is_tablet" boolean resource picks the 90 dp banner height over the 50 dp one.
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        this.facebookBannerAd = new com.facebook.ads.AdView(getActivity(), new AdConfig().getFacebookBannerId(getActivity()), isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        this.facebookBannerAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                Logger.logDebug(LocalBaseActivity.this.logTag, "Banner loadFacebookBannerAdd:onAdClicked");
                LocalBaseActivity.this.logAdAction("Facebook", "Banner Add Clicked");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.logDebug(LocalBaseActivity.this.logTag, "Banner loadFacebookBannerAdd:onAdLoaded");
                AdConfigManager.incrementBannerLoadingCount(LocalBaseActivity.this.getActivity());
                LocalBaseActivity.this.logAdAction("Facebook", "Banner Add Displayed");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                try {
                    Logger.logDebug(LocalBaseActivity.this.logTag, "Banner loadFacebookBannerAdd AdError :" + adError.getErrorMessage());
                    Logger.logDebug(LocalBaseActivity.this.logTag, "Banner loadFacebookBannerAdd AdError :" + adError.getErrorCode());
                    LocalBaseActivity.this.logAdAction("Banner", adError.getErrorMessage());
                    LocalBaseActivity.this.logAdAction("Facebook", "Banner Failed To ReceiveAd");
                    if (LocalBaseActivity.this.facebookBannerAd != null) {
                        LocalBaseActivity.this.facebookBannerAd.destroy();
                        LocalBaseActivity.this.facebookBannerAd = null;
                    }
                    if (LocalBaseActivity.this.adLayout != null) {
                        LocalBaseActivity.this.adLayout.removeAllViews();
                    }
                    Logger.logDebug(LocalBaseActivity.this.logTag, "Banner loadFacebookBannerAdd::onError>>" + isRetry);
                    AdConfigManager.incrementBannerFacebookError(LocalBaseActivity.this.getActivity());
                    // A second failure hides the slot. Modes other than 1 and 2 retry Facebook
                    // once. Modes 1 and 2 try the Google banner once when its id is set, and
                    // otherwise count a Google error and hide.
                    if (isRetry) {
                        LocalBaseActivity.this.hideAdLayout();
                    } else if (AppUtils.getInt(LocalBaseActivity.this.getActivity(), "banner_add_data", 1) != 1 && AppUtils.getInt(LocalBaseActivity.this.getActivity(), "banner_add_data", 1) != 2) {
                        LocalBaseActivity.this.logAdAction("Facebook", "Banner Add Retry");
                        LocalBaseActivity.this.loadFacebookBannerAd(true);
                    } else if (new AdConfig().getGoogleBannerId(LocalBaseActivity.this.getActivity()).length() != 0) {
                        LocalBaseActivity.this.loadGoogleBannerAd(true);
                    } else {
                        AdConfigManager.incrementBannerGoogleError(LocalBaseActivity.this.getActivity());
                        LocalBaseActivity.this.hideAdLayout();
                    }
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.logDebug(LocalBaseActivity.this.logTag, "Banner loadFacebookBannerAdd:onLoggingImpression");
                LocalBaseActivity.this.logAdAction("Facebook", "Banner Impression");
            }
        });
        this.facebookBannerAd.loadAd();
        if (this.adLayout != null) {
            this.adLayout.removeAllViews();
            this.adLayout.addView(this.facebookBannerAd);
            if (this.adLayout.getVisibility() == View.GONE) {
                this.adLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Logs a "content" event with a content type chosen by the caller. Failures are printed and
     * swallowed.
     */
    public void logContentEvent(String contentType) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("content_type", contentType);
            firebaseAnalytics.logEvent("content", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermission(int requestCode) {
        boolean firstTime = AppUtils.getBoolean(getActivity(), "firstTimePermission", true);
        // When a rationale applies to write access, only write access is requested. Read access is
        // requested alone in the next branch.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.READ_EXTERNAL_STORAGE")) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, requestCode);
        } else if (firstTime) {
            // The flag is cleared before requesting both permissions, so the next call that finds
            // no rationale shows the helper dialog instead.
            AppUtils.putBoolean(getActivity(), "firstTimePermission", false);
            ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, requestCode);
        } else {
            // Reached when no rationale applies and a request has already been made, for example
            // after the user chose not to be asked again.
            this.permissionHelper.showPermissionDialog(getActivity());
        }
    }

    /**
     * Sets the view's height to 300 dp using the system display density, not the activity's
     * resources. At density 2.0 that is 600 px. The view must already have layout params, which
     * addView supplies in loadFacebookNativeAd.
     */
    private void forceAdViewHeight(View view) {
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = (int) (Resources.getSystem().getDisplayMetrics().density * 300.0f);
            view.setLayoutParams(layoutParams);
            view.requestLayout();
        }
    }

    /**
     * Shows an interstitial that is already loaded, trying Google before Facebook; it never starts
     * a load. The callback runs right away when the reward-interval gate fails, when nothing is
     * ready, or when an exception occurs. Otherwise it is run from the close or dismiss listener.
     */
    public void processDirectAd(AdCompletionCallback adCompletionCallback) {
        try {
            // Stored before any check, so every branch below can finish through
            // runDirectAdCallback, whether it runs now or from a listener later.
            this.directAdCallback = adCompletionCallback;
            // Pending delayed checks and shows are dropped first, so a scheduled interstitial
            // cannot appear on top of this one, and so is the dialog that covered its wait.
            this.handler.removeCallbacks(this.processAdRunnable);
            this.handler.removeCallbacks(this.displayInterstitialRunnable);
            showProgressDialog(false);
            Logger.logDebug(this.logTag, "Interstitial processDirectAd : Call");
            // When the reward-interval gate fails, the continuation runs at once and nothing is
            // shown.
            if (!AdConfigManager.canRewardVideoImpressionsInterval(getActivity())) {
                runDirectAdCallback();
            } else if (this.googleInterstitialAd != null && this.googleInterstitialAd.isLoaded()) {
                Logger.logDebug(this.logTag, "Interstitial processDirectAd interstitialGooglePreLoadAd  Already Loaded");
                logAdAction("Admob", "Interstitial Add Displayed");
                // Same bookkeeping order as the other show paths: count, reset, timestamp, then
                // show.
                AdConfigManager.incrementInterstitialLoadingCount(getActivity());
                AdConfigManager.resetDirectAdCounter(getActivity());
                AppUtils.putLong(getActivity(), "previous_load_add_timemills", System.currentTimeMillis());
                this.googleInterstitialAd.show();
            } else if (this.facebookInterstitialAd == null || !this.facebookInterstitialAd.isAdLoaded() || this.facebookInterstitialAd.isAdInvalidated()) {
                Logger.logDebug(this.logTag, "Interstitial processDirectAd isPreLoadInterstitialAd  Not Loaded");
                runDirectAdCallback();
            } else {
                Logger.logDebug(this.logTag, "Interstitial processDirectAd interstitialFacebookPreLoadAd  Already Loaded");
                logAdAction("Facebook", "Interstitial Add Displayed");
                AdConfigManager.incrementInterstitialLoadingCount(getActivity());
                AdConfigManager.resetDirectAdCounter(getActivity());
                AppUtils.putLong(getActivity(), "previous_load_add_timemills", System.currentTimeMillis());
                // Its onInterstitialDismissed listener runs the continuation once the user closes
                // the ad.
                this.facebookInterstitialAd.show();
            }
        } catch (Exception e) {
            // On any exception, the continuation still runs, so a caller waiting on the ad is not
            // left stuck.
            Logger.logError(e);
            runDirectAdCallback();
        }
    }

    /**
     * Reads the field and clears it before invoking it. A second call is then a no-op, and a
     * callback that calls processDirectAd again keeps its new continuation instead of having it
     * wiped.
     */
    private void runDirectAdCallback() {
        AdCompletionCallback callback = this.directAdCallback;
        this.directAdCallback = null;
        if (callback != null) {
            callback.onAdCompleted();
        }
    }

    /**
     * Logs one "ad_action" event with the ad network or ad kind as category and the step as name.
     * Every listener above reports through here, and failures are printed and swallowed.
     */
    public void logAdAction(String category, String name) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("item_category", category);
            bundle.putString("item_name", name);
            firebaseAnalytics.logEvent("ad_action", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like logContentView, but also records the caller's content id.
     */
    public void logFacebookContentView(String contentId) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("fb_content", getActivity().getClass().getSimpleName());
            bundle.putString("fb_content_id", contentId);
            firebaseAnalytics.logEvent("fb_mobile_content_view", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs an event with a name chosen by the caller, using the same category and name keys as
     * logAdAction.
     */
    public void logEvent(String eventName, String category, String name) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("item_category", category);
            bundle.putString("item_name", name);
            firebaseAnalytics.logEvent(eventName, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
