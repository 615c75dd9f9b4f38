// Stand-in for Facebook Audience Network's AdSettings: test devices and the child-directed flag,
// which the stand-in ads do not need.
package com.facebook.ads;

public class AdSettings {
    public static void clearTestDevices() {
    }

    public static void setIsChildDirected(boolean isChildDirected) {
    }
}
