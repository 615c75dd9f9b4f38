/*
 * A PointF with an angle helper, used for the span between two pointers.
 */
package com.android.multitouch;

import android.graphics.PointF;

/**
 * A 2D vector, such as the span between the first two pointers of a pinch.
 */
public class Vector2D extends PointF {

    public Vector2D() {
    }

    /**
     * The signed angle in degrees that turns vector1 onto vector2, in [-180, 180]. Positive is
     * clockwise on screen, the sense of View.setRotation.
     */
    public static float getAngle(Vector2D vector1, Vector2D vector2) {
        double degrees = Math.toDegrees(Math.atan2(vector2.y, vector2.x) - Math.atan2(vector1.y, vector1.x));
        // atan2 differences range over (-360, 360), and one wrap brings them into range: e.g. 170°
        // to -170° gives -340, then 20.
        if (degrees > 180.0) {
            degrees -= 360.0;
        } else if (degrees < -180.0) {
            degrees += 360.0;
        }
        return (float) degrees;
    }
}
