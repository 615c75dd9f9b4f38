// Stand-in for Facebook Audience Network's BuildConfig: a release build of the SDK.
package com.facebook.ads;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
