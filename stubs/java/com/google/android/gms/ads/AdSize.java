// Stand-in for Google Mobile Ads' AdSize (19.x API): the banner sizes the app asks for, by their
// height in dp (the placeholder banner takes the full width).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(50);
    /**
     * Fixed at 50 dp; the SDK's smart banner height varies with the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);
    public static final AdSize LARGE_BANNER = new AdSize(100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(250);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
