// Stand-in for Facebook Audience Network's NativeAdView: renders a native ad as a plain placeholder
// view marked "Ad", in the given attributes' colours.
package com.facebook.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class NativeAdView {
    public static View render(Context context, NativeAd nativeAd, NativeAdViewAttributes attributes) {
        // nativeAd is ignored; the SDK fills its template with the ad's assets.
        return placeholder(context, 250, attributes);
    }

    static TextView placeholder(Context context, int heightDp, NativeAdViewAttributes attributes) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setContentDescription("Ad");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(attributes.backgroundColor);
        view.setTextColor(attributes.titleTextColor);
        view.setMinHeight((int) (heightDp * context.getResources().getDisplayMetrics().density));
        return view;
    }
}
