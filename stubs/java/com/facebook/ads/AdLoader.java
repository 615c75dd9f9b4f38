// Part of the Facebook Audience Network stand-in (no such class in the SDK): the load every stand-in
// ad shares. A load with a placement id succeeds (without one it fails with error 1002), reported
// on the main looper after the call returns; a destroyed ad reports nothing.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class AdLoader implements Ad {
    final Handler handler = new Handler(Looper.getMainLooper());
    final String placementId;
    AdListener listener;
    boolean loaded;
    boolean destroyed;

    AdLoader(String placementId) {
        this.placementId = placementId;
    }

    void load() {
        handler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            loaded = placementId != null && !placementId.isEmpty();
            if (loaded) {
                listener.onAdLoaded(this);
                // An impression follows each load, and clicks never come; the SDK reports both
                // from the shown ad.
                listener.onLoggingImpression(this);
            } else {
                listener.onError(this, new AdError(1002, "No placement id"));
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
