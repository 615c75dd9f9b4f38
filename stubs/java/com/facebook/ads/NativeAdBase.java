// Stand-in for Facebook Audience Network's NativeAdBase: the native ad whose render is a
// placeholder view (see NativeAdView).
package com.facebook.ads;

public abstract class NativeAdBase extends AdLoader {
    NativeAdBase(String placementId) {
        super(placementId);
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        load();
    }

    /**
     * Empty here; the SDK detaches the ad from registered views.
     */
    public void unregisterView() {
    }
}
