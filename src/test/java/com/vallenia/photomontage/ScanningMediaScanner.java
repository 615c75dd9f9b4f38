/*
 * Replaces MediaScannerConnection.scanFile in tests that list this class among their shadows,
 * answering every scanned path at once through the caller's completion listener.
 */
package com.vallenia.photomontage;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Robolectric's media scanner only records the paths; this one also answers each with the file's
 * Uri, as the device's scanner answers with a content Uri, so that the continuations run.
 */
@Implements(MediaScannerConnection.class)
public class ScanningMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        // With a null callback nothing is answered; otherwise each path gets a file Uri built from
        // itself, in order, before scanFile returns.
        for (int i = 0; callback != null && i < paths.length; i++) {
            callback.onScanCompleted(paths[i], Uri.fromFile(new File(paths[i])));
        }
    }
}
