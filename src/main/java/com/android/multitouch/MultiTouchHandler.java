/*
 * Turns touches on a view into drag, pinch-scale and rotate changes to its translation, scale,
 * pivot and rotation. Every event goes first to the scale detector, whose ScaleListener callbacks
 * build a TransformInfo for applyTransform, while onTouch itself tracks one active pointer and
 * drags through translateBy. Drags are skipped while the detector has a gesture in progress, so a
 * pinch does not also drag the view. The enable flags and scale limits are shared by both paths.
 */
package com.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

public class MultiTouchHandler
        implements
        View.OnTouchListener {

    /**
     * Must stay declared above activePointerId, whose initializer reads it; fields initialize in
     * declaration order.
     */
    private int invalidPointerId = -1;
    private boolean rotationEnabled = true;
    private boolean translationEnabled = true;
    private boolean scalingEnabled = true;
    private float minScale = 0.5f;
    private float maxScale = 10.0f;
    private int activePointerId = this.invalidPointerId;
    private float lastX;
    private float lastY;
    private ScaleGestureDetector detector;
    private TransformListener listener;

    public MultiTouchHandler(TransformListener listener) {
        this.detector = new ScaleGestureDetector(new ScaleListener());
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The detector sees every event before the translation check, so pinch and rotate still
        // work with drag disabled.
        this.detector.onTouchEvent(view, event);

        if (!this.translationEnabled) {
            return true;
        }
        if (this.listener != null) {
            this.listener.onEntityTouch(view, event);
        }

        int action = event.getAction();

        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                this.lastX = event.getX();
                this.lastY = event.getY();
                this.activePointerId = event.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Pointer ids stay stable while indices shift as fingers go down and up, so the
                // index is looked up on every move; -1 means the tracked pointer is absent from
                // this event.
                int pointerIndex = event.findPointerIndex(this.activePointerId);
                if (pointerIndex != -1) {
                    float x = event.getX(pointerIndex);
                    float y = event.getY(pointerIndex);

                    // Only move if the ScaleGestureDetector isn't processing a gesture.
                    if (!this.detector.isInProgress()) {
                        // lastX and lastY stay fixed here because coordinates are local to the
                        // view: once the view moves under the finger, the finger is back at the
                        // grab point and the delta returns toward zero.
                        translateBy(view, x - this.lastX, y - this.lastY);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                this.activePointerId = this.invalidPointerId;
                break;
            }
            case MotionEvent.ACTION_UP: {
                this.activePointerId = this.invalidPointerId;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == this.activePointerId) {
                    // If the tracked finger lifts, tracking passes to another one: index 0 hands
                    // over to 1, any other index to 0, and the last position resets to that finger
                    // so the next move does not jump.
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    this.lastX = event.getX(newPointerIndex);
                    this.lastY = event.getY(newPointerIndex);
                    this.activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }
        }
        return true;
    }

    private void setPivot(View view, float pivotX, float pivotY) {
        if ((view.getPivotX() == pivotX) && view.getPivotY() == pivotY) {
            return;
        }

        float[] originBefore = {0, 0};
        view.getMatrix().mapPoints(originBefore);

        view.setPivotX(pivotX);
        view.setPivotY(pivotY);

        // Set the pixels of the view such that the view matches up with where it was before the pivot change, setPivot
        // should be seen as only changing how transforms are applied without moving where views draw.
        float[] originAfter = {0, 0};
        view.getMatrix().mapPoints(originAfter);
        float px = originAfter[0] - originBefore[0];
        float py = originAfter[1] - originBefore[1];
        // Example: at scale 2 with no rotation, moving the pivot from (0,0) to (100,0) shifts the
        // mapped origin by -100 in x, so translationX grows by 100 and the view stays where it
        // was.
        view.setTranslationX(view.getTranslationX() - px);
        view.setTranslationY(view.getTranslationY() - py);
    }

    private void applyTransform(View view, TransformInfo info) {
        // The pivot is set first so that scaling and rotation happen around the gesture's starting
        // focus.
        setPivot(view, info.pivotX, info.pivotY);
        translateBy(view, info.deltaX, info.deltaY);

        float scale = view.getScaleX() * info.deltaScale;
        // For example, 8 times a factor of 1.5 is 12, which the default maximum clamps to 10; only
        // scaleX is read, and both axes get the result.
        scale = Math.max(info.minimumScale, Math.min(info.maximumScale, scale));
        view.setScaleX(scale);
        view.setScaleY(scale);

        float rotation = view.getRotation() + info.deltaAngle;
        rotation = MultiTouchHandler.this.normalizeAngle(rotation);
        view.setRotation(rotation);
    }

    private void translateBy(View view, float deltaX, float deltaY) {
        float[] mapVector = {deltaX, deltaY};
        // mapVectors ignores the matrix's translation, so a local delta is only scaled and rotated
        // into parent coordinates; at scale 2 a 10 pixel move changes translation by 20.
        view.getMatrix().mapVectors(mapVector);
        view.setTranslationX(view.getTranslationX() + mapVector[0]);
        view.setTranslationY(view.getTranslationY() + mapVector[1]);
    }

    private float normalizeAngle(float degrees) {
        // Wraps only once: 190 becomes -170, and only inputs within ±540 end up inside ±180.
        if (degrees > 180.0f) {
            degrees -= 360.0f;
        } else if (degrees < -180.0f) {
            degrees += 360.0f;
        }
        return degrees;
    }

    private class ScaleListener
            extends ScaleGestureDetector.ScaleCallback {

        private float focusX;
        private float focusY;
        private Vector2D lastVector;

        private ScaleListener() {
            this.lastVector = new Vector2D();
        }

        @Override
        public boolean onScale(View view, ScaleGestureDetector detector) {
            TransformInfo info = new TransformInfo();
            // A disabled feature gets its identity value (factor 1, angle 0 or shift 0), so
            // applyTransform leaves that property unchanged.
            info.deltaScale = MultiTouchHandler.this.scalingEnabled ? detector.getScaleFactor() : 1.0f;
            info.deltaAngle = MultiTouchHandler.this.rotationEnabled ? Vector2D.getAngle(this.lastVector, detector.getCurrentSpanVector()) : 0.0f;
            info.deltaX = MultiTouchHandler.this.translationEnabled ? detector.getFocusX() - this.focusX : 0.0f;
            info.deltaY = MultiTouchHandler.this.translationEnabled ? detector.getFocusY() - this.focusY : 0.0f;
            info.pivotX = this.focusX;
            info.pivotY = this.focusY;
            info.minimumScale = MultiTouchHandler.this.minScale;
            info.maximumScale = MultiTouchHandler.this.maxScale;
            MultiTouchHandler.this.applyTransform(view, info);
            return false;
        }

        @Override
        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            this.focusX = detector.getFocusX();
            this.focusY = detector.getFocusY();
            this.lastVector.set(detector.getCurrentSpanVector());
            return true;
        }
    }

    /**
     * Built fresh for each onScale call and read only by applyTransform.
     */
    private class TransformInfo {
        private float deltaX;
        private float deltaY;
        private float deltaScale;
        private float deltaAngle;
        private float pivotX;
        private float pivotY;
        private float minimumScale;
        private float maximumScale;

        private TransformInfo() {
        }
    }
}
