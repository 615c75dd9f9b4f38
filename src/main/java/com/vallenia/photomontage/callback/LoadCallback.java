package com.vallenia.photomontage.callback;

/**
 * Reports the end of CropImageView.startLoad on the main thread.
 */
public interface LoadCallback {

    void onComplete();

    void onError(Throwable t);
}
