/*
 * Callbacks for a load that finished and for a load that failed.
 */
package com.isseiaoki.simplecropview.callback;

/**
 * Stand-in for SimpleCropView's load callback: reports the end of CropImageView.startLoad on the
 * main thread.
 */
public interface LoadCallback {

    void onComplete();

    void onError(Throwable t);
}
