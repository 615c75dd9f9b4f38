/*
 * Single callback for raw touch events on a moved layer, each passed along with its view.
 */
package com.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Told of every touch event on a layer that MultiTouchHandler moves, so the editor can select it.
 */
public interface TransformListener {
    void onEntityTouch(View view, MotionEvent event);
}
