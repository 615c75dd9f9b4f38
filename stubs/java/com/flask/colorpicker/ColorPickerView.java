/*
 * Works out every cell's colour again from getCellColor on each draw, and maps a touch to a cell
 * by its share of the view's width and height, so after a touch the selected colour is always a
 * grid colour. Until then, an initialColor that is not a grid colour outlines no cell.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the colour picker view of QuadFlask's colorpicker library: a grid of density x
 * density colour cells. The first row runs from white to black, each other row holds the hues
 * from red round to violet, darker row by row. Touching a cell selects its colour, which is
 * outlined.
 */
public class ColorPickerView extends View {

    /**
     * How the colours are laid out; the grid serves every palette.
     */
    public enum WHEEL_TYPE {
        FLOWER
    }

    private final int density;
    private int selectedColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context, int density, int initialColor) {
        super(context);
        this.density = density;
        this.selectedColor = initialColor;
        setMinimumHeight((int) (getResources().getDisplayMetrics().density * 240));
    }

    /**
     * The colour of the cell in column and row, both counted from 0.
     */
    public int getCellColor(int column, int row) {
        if (row == 0) {
            int gray = 255 - 255 * column / (density - 1);
            return Color.rgb(gray, gray, gray);
        }
        float value = 1.0f - 0.7f * (row - 1) / (density - 1);
        return Color.HSVToColor(new float[]{360.0f * column / density, 1.0f, value});
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = (float) getWidth() / density;
        float cellHeight = (float) getHeight() / density;
        for (int row = 0; row < density; row++) {
            for (int column = 0; column < density; column++) {
                int color = getCellColor(column, row);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color);
                float left = column * cellWidth;
                float top = row * cellHeight;
                canvas.drawRect(left, top, left + cellWidth, top + cellHeight, paint);
                if (color == selectedColor) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(cellWidth / 8);
                    paint.setColor(row == 0 && column < density / 2 ? Color.BLACK : Color.WHITE);
                    canvas.drawRect(left, top, left + cellWidth, top + cellHeight, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() > 0 && getHeight() > 0) {
            int column = Math.min(density - 1, Math.max(0, (int) (event.getX() * density / getWidth())));
            int row = Math.min(density - 1, Math.max(0, (int) (event.getY() * density / getHeight())));
            selectedColor = getCellColor(column, row);
            invalidate();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                performClick();
            }
        }
        return true;
    }
}
