/*
 * build() makes a new ColorPickerView, so density, initial colour and button texts are fixed when
 * it runs, while both listeners are read only when their event comes. The colour-selected listener
 * hears a colour only when a finger lifts, through the view's click. wheelType is ignored, and
 * allColors holds only the selected colour.
 */
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;

/**
 * Stand-in for the colour dialog builder of QuadFlask's colorpicker library: builds the colour
 * dialog, a ColorPickerView in an AlertDialog. The positive button hands the selected colour to
 * its listener; each touch that selects a colour is also reported to the colour-selected listener.
 */
public class ColorPickerDialogBuilder {

    /**
     * Told the chosen colour when the positive button is pressed.
     */
    public interface ColorPickerClickListener {
        void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int selectedColor);
    }

    private final Context context;
    private final AlertDialog.Builder builder;
    private int initialColor;
    private int density = 8;
    private OnColorSelectedListener colorSelectedListener;
    private int positiveText;
    private ColorPickerClickListener positiveListener;
    private int negativeText;
    private DialogInterface.OnClickListener negativeListener;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(int title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        this.initialColor = color;
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.colorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(int text, ColorPickerClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog build() {
        ColorPickerView pickerView = new ColorPickerView(context, density, initialColor);
        pickerView.setOnClickListener(v -> {
            if (colorSelectedListener != null) {
                colorSelectedListener.onColorSelected(pickerView.getSelectedColor());
            }
        });
        builder.setView(pickerView);
        builder.setPositiveButton(positiveText, (dialog, which) -> positiveListener.onClick(dialog,
                pickerView.getSelectedColor(), new Integer[]{pickerView.getSelectedColor()}));
        builder.setNegativeButton(negativeText, negativeListener);
        return builder.create();
    }
}
