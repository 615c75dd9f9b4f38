// Stand-in for Facebook Audience Network's CacheFlag: what a load caches.
package com.facebook.ads;

public enum CacheFlag {
    VIDEO
}
