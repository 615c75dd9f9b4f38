// Stand-in for Google Mobile Ads' AdRequest (19.x API): a request that carries the content rating cap.
package com.google.android.gms.ads;

public class AdRequest {
    final String maxAdContentRating;

    AdRequest(String maxAdContentRating) {
        this.maxAdContentRating = maxAdContentRating;
    }

    public static class Builder {
        private String maxAdContentRating;

        public Builder setMaxAdContentRating(String maxAdContentRating) {
            this.maxAdContentRating = maxAdContentRating;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(maxAdContentRating);
        }
    }
}
