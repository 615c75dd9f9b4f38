// Stand-in for Google Mobile Ads' AdRequest (19.x API): a request; the stand-in ads serve any request
// alike, so the content rating cap it is built with changes nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public Builder setMaxAdContentRating(String maxAdContentRating) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
