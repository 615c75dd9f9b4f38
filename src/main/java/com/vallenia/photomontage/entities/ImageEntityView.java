package com.vallenia.photomontage.entities;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * An image layer (sticker or tattoo) of the card. It keeps the untinted bitmap, the last tint
 * colour and its alpha (0-255).
 */
public class ImageEntityView extends ImageView {

    private Bitmap layerBitmap;
    /**
     * Starts at the value the editor's colour reset stores, which stands for "no tint".
     */
    private int layerColor = 0x80FFA86F;
    private int layerAlpha = 255;

    public ImageEntityView(Context context) {
        super(context);
    }

    public Bitmap getLayerBitmap() {
        return layerBitmap;
    }

    public void setLayerBitmap(Bitmap layerBitmap) {
        this.layerBitmap = layerBitmap;
    }

    public int getLayerColor() {
        return layerColor;
    }

    public void setLayerColor(int layerColor) {
        this.layerColor = layerColor;
    }

    public int getLayerAlpha() {
        return layerAlpha;
    }

    public void setLayerAlpha(int layerAlpha) {
        this.layerAlpha = layerAlpha;
    }
}
