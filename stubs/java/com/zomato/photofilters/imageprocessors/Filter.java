/*
 * Unlike the library's Filter, which runs its added sub-filters through native code, this one
 * applies only the single matrix given to its constructor.
 */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

/**
 * Stand-in for Zomato's photo filter (androidphotofilters): a named filter whose pixel work is done
 * here in Java on an int array. Each channel becomes a weighted sum of the pixel's red, green and
 * blue plus an offset, as a 3x4 colour matrix, clamped to 0-255; alpha is kept.
 */
public class Filter {

    private final String name;
    private final float[] matrix;

    /**
     * @param matrix 12 values, one row each for red, green and blue: weights of r, g, b, then offset
     */
    public Filter(String name, float... matrix) {
        this.name = name;
        this.matrix = matrix;
    }

    public String getName() {
        return name;
    }

    /**
     * Filters a mutable bitmap in place and returns it.
     */
    public Bitmap processFilter(Bitmap inputImage) {
        int width = inputImage.getWidth();
        int height = inputImage.getHeight();
        int[] pixels = new int[width * height];
        inputImage.getPixels(pixels, 0, width, 0, 0, width, height);
        float[] m = matrix;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xFF;
            int g = (p >> 8) & 0xFF;
            int b = p & 0xFF;
            pixels[i] = (p & 0xFF000000)
                    | channel(m[0] * r + m[1] * g + m[2] * b + m[3]) << 16
                    | channel(m[4] * r + m[5] * g + m[6] * b + m[7]) << 8
                    | channel(m[8] * r + m[9] * g + m[10] * b + m[11]);
        }
        inputImage.setPixels(pixels, 0, width, 0, 0, width, height);
        return inputImage;
    }

    private static int channel(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
