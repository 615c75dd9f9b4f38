// Stand-in for Facebook Audience Network's NativeAdViewAttributes: the colours a rendered native ad
// uses (the stand-in's placeholder uses the background and title colours).
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;

public class NativeAdViewAttributes {
    int backgroundColor = Color.WHITE;
    int titleTextColor = Color.BLACK;

    public NativeAdViewAttributes(Context context) {
    }

    public NativeAdViewAttributes setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public NativeAdViewAttributes setTitleTextColor(int color) {
        titleTextColor = color;
        return this;
    }

    /**
     * This and the button colours are ignored, unlike the SDK, which applies them.
     */
    public NativeAdViewAttributes setDescriptionTextColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setButtonBorderColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setButtonTextColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setButtonColor(int color) {
        return this;
    }
}
