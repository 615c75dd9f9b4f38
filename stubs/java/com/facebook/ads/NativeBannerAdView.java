// Stand-in for Facebook Audience Network's NativeBannerAdView: renders a native banner ad as a
// plain placeholder view marked "Ad" of the type's height.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeBannerAdView {
    public enum Type {
        HEIGHT_100(100);

        final int height;

        Type(int height) {
            this.height = height;
        }
    }

    public static View render(Context context, NativeBannerAd nativeBannerAd, Type type, NativeAdViewAttributes attributes) {
        return NativeAdView.placeholder(context, type.height, attributes);
    }
}
