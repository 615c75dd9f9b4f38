/*
 * Holds the frame in the image's own pixels, so getCroppedBitmap cuts it straight from the bitmap
 * whatever the view size. onDraw works out the fit scale and centring offsets on each pass and
 * stores them. onTouchEvent maps touches back through the last stored values, so before the first
 * draw they are scale 1 and no offset. A press within 24 dp of a corner resizes from it while the
 * opposite corner stays; a press elsewhere inside the frame drags it, clamped to the image. Handle
 * radius, touch reach, minimum size and line widths are dp values divided by scale, so they keep
 * their on-screen size at any fit.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for SimpleCropView's CropImageView (com.isseiaoki:simplecropview), with the members
 * CropActivity calls. It shows the image fitted into the view with a crop frame (free or square)
 * that a drag moves and a corner drag resizes, rotates the image by quarter turns, and
 * getCroppedBitmap returns the pixels inside the frame. The frame starts as the whole image, or
 * the largest centred square in SQUARE mode, and starts again so after each mode change or turn.
 */
public class CropImageView extends ImageView {

    public enum CropMode { FREE, SQUARE }

    public enum ShowMode { SHOW_ALWAYS, SHOW_ON_TOUCH }

    /** A quarter turn clockwise (ROTATE_90D) or counter-clockwise (ROTATE_M90D). */
    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private static final int CORNER_NONE = -1;

    private Bitmap image;
    private final RectF frame = new RectF();
    private CropMode cropMode = CropMode.FREE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private float scale = 1f, offsetX, offsetY, lastX, lastY;
    private int touchedCorner = CORNER_NONE;
    private boolean touching;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        resetFrame();
    }

    public void rotateImage(RotateDegrees degrees) {
        if (image == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.degrees);
        image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        resetFrame();
    }

    /** The pixels of the (turned) image inside the frame, or null when no image is shown. */
    public Bitmap getCroppedBitmap() {
        Bitmap source = image;
        if (source == null) {
            return null;
        }
        Rect bounds = new Rect();
        frame.round(bounds);
        if (!bounds.intersect(0, 0, source.getWidth(), source.getHeight())) {
            return null;
        }
        return Bitmap.createBitmap(source, bounds.left, bounds.top, bounds.width(), bounds.height());
    }

    /**
     * Decodes the image behind uri off the main thread and shows it; then callback.onComplete(),
     * or callback.onError(cause) when it cannot be read, runs on the main thread.
     */
    public void startLoad(final Uri uri, final LoadCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new IOException("Not an image: " + uri);
                }
                main.post(() -> {
                    setImageBitmap(bitmap);
                    callback.onComplete();
                });
            } catch (final Exception e) {
                main.post(() -> callback.onError(e));
            }
        }).start();
    }

    private void resetFrame() {
        if (image == null) {
            frame.setEmpty();
        } else if (cropMode == CropMode.SQUARE) {
            float side = Math.min(image.getWidth(), image.getHeight());
            frame.set(0, 0, side, side);
            frame.offset((image.getWidth() - side) / 2f, (image.getHeight() - side) / 2f);
        } else {
            frame.set(0, 0, image.getWidth(), image.getHeight());
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap shown = image;
        if (shown == null) {
            return;
        }
        int width = shown.getWidth(), height = shown.getHeight();
        scale = Math.min(getWidth() / (float) width, getHeight() / (float) height);
        offsetX = (getWidth() - width * scale) / 2f;
        offsetY = (getHeight() - height * scale) / 2f;
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(shown, 0, 0, paint);
        // Shade the image outside the frame.
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density / scale);
        canvas.drawRect(frame, paint);
        if (guideShowMode == ShowMode.SHOW_ALWAYS || touching) {
            paint.setStrokeWidth(density / scale);
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3f, y = frame.top + frame.height() * i / 3f;
                canvas.drawLine(x, frame.top, x, frame.bottom, paint);
                canvas.drawLine(frame.left, y, frame.right, y, paint);
            }
        }
        if (handleShowMode == ShowMode.SHOW_ALWAYS || touching) {
            paint.setStyle(Paint.Style.FILL);
            float radius = 7 * density / scale;
            for (int corner = 0; corner < 4; corner++) {
                canvas.drawCircle(cornerX(corner), cornerY(corner), radius, paint);
            }
        }
        canvas.restore();
    }

    /** Corners are numbered 0 top left, 1 top right, 2 bottom left, 3 bottom right. */
    private float cornerX(int corner) {
        return corner % 2 == 0 ? frame.left : frame.right;
    }

    private float cornerY(int corner) {
        return corner < 2 ? frame.top : frame.bottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null) {
            return false;
        }
        float x = (event.getX() - offsetX) / scale, y = (event.getY() - offsetY) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedCorner = CORNER_NONE;
                for (int corner = 0; corner < 4; corner++) {
                    if (Math.hypot(x - cornerX(corner), y - cornerY(corner)) < 24 * density / scale) {
                        touchedCorner = corner;
                    }
                }
                touching = touchedCorner != CORNER_NONE || frame.contains(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchedCorner != CORNER_NONE) {
                    resizeFrame(x, y);
                } else if (touching) {
                    frame.offset(clamp(x - lastX, -frame.left, image.getWidth() - frame.right),
                            clamp(y - lastY, -frame.top, image.getHeight() - frame.bottom));
                }
                break;
            default:
                touching = false;
                touchedCorner = CORNER_NONE;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return touching || event.getActionMasked() != MotionEvent.ACTION_DOWN;
    }

    /** Moves the touched corner to (x, y) inside the image; the opposite corner stays. */
    private void resizeFrame(float x, float y) {
        float fixedX = cornerX(3 - touchedCorner), fixedY = cornerY(3 - touchedCorner);
        float newX = clamp(x, 0, image.getWidth()), newY = clamp(y, 0, image.getHeight());
        if (cropMode == CropMode.SQUARE) {
            float side = Math.min(Math.abs(newX - fixedX), Math.abs(newY - fixedY));
            newX = fixedX + Math.signum(newX - fixedX) * side;
            newY = fixedY + Math.signum(newY - fixedY) * side;
        }
        float minimum = 32 * density / scale;
        if (Math.abs(newX - fixedX) >= minimum && Math.abs(newY - fixedY) >= minimum) {
            frame.set(Math.min(fixedX, newX), Math.min(fixedY, newY), Math.max(fixedX, newX), Math.max(fixedY, newY));
            touchedCorner = (newX < fixedX ? 0 : 1) + (newY < fixedY ? 0 : 2);
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
