// Stand-in for Facebook Audience Network's AdView: a banner shown as a plain placeholder view
// marked "Ad", loaded like every stand-in ad (see AdLoader).
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private final AdLoader loader;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        loader = new AdLoader(placementId) {
        };
        setText("Ad");
        setContentDescription("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(220, 230, 248));
        setTextColor(Color.rgb(33, 33, 33));
        setMinHeight((int) (adSize.height * context.getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener listener) {
        loader.listener = listener;
    }

    public void loadAd() {
        loader.load();
    }

    public void destroy() {
        loader.destroy();
    }
}
