/*
 * Draws an indeterminate spinner as a stroked 90-degree arc and animates it by posting itself as a
 * Runnable through the drawable's callback. start() posts the first frame. Each run() advances the
 * angle, invalidates and posts the next frame 16 ms later, and stop() clears the flag and removes
 * pending posts. The stroke width and arc rectangle are recomputed from the current bounds on
 * every draw, so a resize needs no extra call.
 */
package com.vallenia.photomontage.progress;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * An indeterminate spinner: a quarter arc that turns once a second while running.
 */
public class ProgressDrawable extends Drawable implements Animatable, Runnable {

    /**
     * Frame interval in milliseconds, used both to space the posts and to size each angle step.
     */
    private static final long FRAME_MILLIS = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw, so drawing allocates no new rectangle.
     */
    private final RectF arcBounds = new RectF();
    private boolean running;
    private float angle;

    public ProgressDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFFE65100);
    }

    @Override
    public void draw(Canvas canvas) {
        // Stroke is a tenth of the shorter side, but never under 2 px: bounds of 48x32 give 3.2,
        // and 10x10 gives 2.
        float stroke = Math.max(2f, Math.min(getBounds().width(), getBounds().height()) / 10f);
        paint.setStrokeWidth(stroke);
        arcBounds.set(getBounds());
        // The stroke is centred on the arc path, so insetting by the whole width keeps it inside
        // the bounds with room to spare.
        arcBounds.inset(stroke, stroke);
        canvas.drawArc(arcBounds, angle, 90f, false, paint);
    }

    @Override
    public void run() {
        // Each frame adds 360 * 16 / 1000 = 5.76 degrees, so 62.5 frames make one turn; the modulo
        // keeps the angle in [0, 360).
        angle = (angle + 360f * FRAME_MILLIS / 1000f) % 360f;
        invalidateSelf();
        scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MILLIS);
    }

    @Override
    public void start() {
        // The guard stops a second start() from launching a second chain of frames.
        if (!running) {
            running = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MILLIS);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
