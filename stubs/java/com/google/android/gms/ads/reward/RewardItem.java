// Stand-in for Google Mobile Ads' RewardItem (19.x API): what a watched rewarded video earns.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
