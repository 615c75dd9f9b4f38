/*
 * Checks that creating the application, which Robolectric does from the manifest before the test,
 * starts the shared ImageLoader and stores a user agent string in the preferences.
 */
package com.vallenia.photomontage;

import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vallenia.photomontage.ads.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startsWithImageLoaderAndUserAgent() {
        // The cast fails unless the manifest names MyApplication as the application class.
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        assertTrue(ImageLoader.getInstance().isInited());
        String userAgent = AppUtils.getString(application, "USER_AGENT", "");
        // The user agent is the assertion message, so a failure shows the value that was read.
        assertTrue(userAgent, userAgent.endsWith("(1;1.0)"));
    }
}
