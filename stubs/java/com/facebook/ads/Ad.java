// Stand-in for Facebook Audience Network's Ad: any ad object reported to a listener.
package com.facebook.ads;

public interface Ad {
}
