/*
 * Single no-argument callback, so any follow-up action can wait behind an ad.
 */
package com.vallenia.photomontage.ads;

/**
 * The continuation that LocalBaseActivity.processDirectAd runs once an interstitial is closed, or
 * at once when none is shown.
 */
public interface AdCompletionCallback {
    void onAdCompleted();
}
