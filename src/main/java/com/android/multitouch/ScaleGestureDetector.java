/*
 * Tracks a pinch from raw touch events: onTouchEvent sorts each event into end, restart or move,
 * readPointers refreshes the focus and span vector from pointers 0 and 1, and the callback reads
 * those back through the getters. previousSpan, the baseline of getScaleFactor, changes only when
 * a pointer goes down or up, or on a move that onScale reports handled.
 */
package com.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Follows a two-finger gesture on a view: the focus (midpoint of the first two pointers), the span
 * vector between them, and the scale factor of the span against the last handled event. A gesture
 * begins when a second pointer goes down and ends when fewer than two stay down.
 */
public class ScaleGestureDetector {

    private final ScaleCallback callback;
    private boolean inProgress;
    private float focusX;
    private float focusY;
    private final Vector2D currentSpanVector = new Vector2D();
    private float previousSpan;

    public ScaleGestureDetector(ScaleCallback callback) {
        this.callback = callback;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        int action = event.getActionMasked();
        // ACTION_DOWN counts as an end too, so a fresh touch clears a gesture left open. On
        // POINTER_UP the count still includes the lifting pointer, so 2 means only one will
        // remain.
        boolean ending = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_DOWN
                || (action == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() <= 2);
        if (ending) {
            this.inProgress = false;
            // Every path returns true, so the view keeps receiving the rest of the event stream.
            return true;
        }
        if (event.getPointerCount() < 2) {
            return true;
        }
        readPointers(event);
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            // A new pair of pointers starts the measure again, so the view does not jump.
            this.previousSpan = currentSpan();
            if (!this.inProgress) {
                // A callback that returns false leaves inProgress false, so onScale is never
                // called and the next pointer going down or up asks again.
                this.inProgress = this.callback.onScaleBegin(view, this);
            }
        } else if (action == MotionEvent.ACTION_MOVE && this.inProgress) {
            // As with android.view.ScaleGestureDetector, an event the callback does not handle
            // keeps the previous span, so movement accumulates until one is handled.
            if (this.callback.onScale(view, this)) {
                this.previousSpan = currentSpan();
            }
        }
        return true;
    }

    private void readPointers(MotionEvent event) {
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        this.focusX = (x0 + x1) / 2.0f;
        this.focusY = (y0 + y1) / 2.0f;
        this.currentSpanVector.set(x1 - x0, y1 - y0);
    }

    private float currentSpan() {
        return this.currentSpanVector.length();
    }

    public boolean isInProgress() {
        return this.inProgress;
    }

    /**
     * The current span over the span of the last handled event; 1 when either is zero.
     */
    public float getScaleFactor() {
        float span = currentSpan();
        // E.g. a span of 100 px grown to 150 px gives 1.5. A zero span, with two pointers on one
        // spot, gives 1 rather than a division by zero or a zero factor.
        return (this.previousSpan > 0.0f && span > 0.0f) ? span / this.previousSpan : 1.0f;
    }

    public Vector2D getCurrentSpanVector() {
        // Returns the live vector, which the next readPointers overwrites; a caller that needs it
        // later has to copy it.
        return this.currentSpanVector;
    }

    public float getFocusX() {
        return this.focusX;
    }

    public float getFocusY() {
        return this.focusY;
    }

    /**
     * Receives the gesture. onScaleBegin returns whether the gesture is taken; onScale returns
     * whether the event was handled.
     */
    public static class ScaleCallback {

        public boolean onScale(View view, ScaleGestureDetector detector) {
            return false;
        }

        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            return true;
        }
    }
}
