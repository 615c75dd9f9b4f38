/*
 * Checks how AdConfigManager turns the cached settings reply into ad modes and ids, how error
 * counts move the banner mode, and how a time interval and a click counter gate ads, all through
 * the preferences AppUtils reads and writes.
 */
package com.vallenia.photomontage.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.vallenia.photomontage.adconfig.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdConfigManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void configReplySetsTheFourModesAndTheIds() {
        // The reply holds ad_data 2, two ids and a meta_data string whose own JSON carries the
        // native id list.
        AppUtils.setString(context, "last_responce_data", "{\"statuscode\":1,\"ad_data\":2,"
                + "\"google_interstitial_id\":\"g-inter\",\"facebook_banner_id\":\"fb-banner\","
                + "\"meta_data\":\"{\\\"facebook_native_id_data\\\":[\\\"fb-native\\\"]}\"}");
        // Both calls read the reply cached just above: the first sets the modes, the second the
        // ids.
        AdConfigManager.setAppResponse(context);
        AdConfigManager.setAddIdsDataResponse(context);

        for (String mode : new String[]{"add_data", "banner_add_data", "interstitial_add_data", "native_banner_add_data"}) {
            // Every mode key must read 2; the default of 1 makes a key left unset fail.
            assertEquals(mode, 2, AppUtils.getInt(context, mode, 1));
        }
        AdConfig adConfig = new AdConfig();
        assertEquals("g-inter", adConfig.getGoogleInterstitialId(context));
        assertEquals("fb-banner", adConfig.getFacebookBannerId(context));
        assertEquals("fb-native", adConfig.getFacebookNativeId(context));
        // An id the reply leaves out reads as an empty string.
        assertEquals("", adConfig.getGoogleBannerId(context));
    }

    @Test
    public void errorCountAtTheMaximumSwitchesToTheOtherNetworkThenOff() {
        // With the error limit at 2 and the banner mode at 1, one error leaves the mode alone and
        // the second, reaching the limit, sets it to 4.
        AppUtils.setInt(context, "max_ad_error_count", 2);
        AppUtils.setInt(context, "banner_add_data", 1);
        AppUtils.setString(context, "google_banner_id", "g-banner");

        AdConfigManager.incrementBannerFacebookError(context);
        assertEquals(1, AppUtils.getInt(context, "banner_add_data", 1));
        AdConfigManager.incrementBannerFacebookError(context);
        assertEquals(4, AppUtils.getInt(context, "banner_add_data", 1));

        // Two errors on the other counter then reach the limit again and set the mode to 0.
        AdConfigManager.incrementBannerGoogleError(context);
        AdConfigManager.incrementBannerGoogleError(context);
        assertEquals(0, AppUtils.getInt(context, "banner_add_data", 1));
    }

    @Test
    public void impressionsIntervalAndDirectPositionGateTheInterstitial() {
        AppUtils.setLong(context, "impressions_interval", 60000L);
        AppUtils.setLong(context, "previous_load_add_timemills", System.currentTimeMillis() - 20000L);
        // 20 s since the last load is under the 60 s interval, so no impression; a full 60 s
        // allows one.
        assertFalse(AdConfigManager.canAdImpressionsInterval(context));
        AppUtils.setLong(context, "previous_load_add_timemills", System.currentTimeMillis() - 60000L);
        assertTrue(AdConfigManager.canAdImpressionsInterval(context));

        // With direct_position 2 the ad is allowed only once the counter reaches 2, and a reset
        // starts the count over.
        AppUtils.setInt(context, "direct_position", 2);
        AdConfigManager.incrementDirectAdCounter(context);
        assertFalse(AdConfigManager.canShowDirectAd(context));
        AdConfigManager.incrementDirectAdCounter(context);
        assertTrue(AdConfigManager.canShowDirectAd(context));
        AdConfigManager.resetDirectAdCounter(context);
        assertFalse(AdConfigManager.canShowDirectAd(context));
    }
}
