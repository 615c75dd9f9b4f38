// Stand-in for Facebook Audience Network's InterstitialAd. show() of a loaded ad reports displayed,
// then dismissed, on the main looper; each ad shows once.
package com.facebook.ads;

import android.content.Context;

import java.util.EnumSet;

public class InterstitialAd extends AdLoader {
    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(EnumSet<CacheFlag> cacheFlags) {
        load();
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        InterstitialAdListener l = (InterstitialAdListener) listener;
        // Dismissed follows at once, nothing shown; the SDK waits until the user closes the ad.
        handler.post(() -> {
            l.onInterstitialDisplayed(this);
            l.onInterstitialDismissed(this);
        });
        return true;
    }
}
