package com.vallenia.photomontage.entities;

import android.content.Context;
import android.widget.TextView;

/**
 * A text layer of the card. It keeps its text, colour, size in dip, font name and alpha (0-255)
 * so the editor can read them back when it changes or edits the layer.
 */
public class TextEntityView extends TextView {

    private String fontText;
    private int fontColor;
    private int fontSize;
    private String fontTypeface;
    private int layerAlpha = 255;

    public TextEntityView(Context context) {
        super(context);
    }

    public String getFontText() {
        return fontText;
    }

    public void setFontText(String fontText) {
        this.fontText = fontText;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void increaseFontSize(int step) {
        this.fontSize += step;
    }

    public void decreaseFontSize(int step) {
        this.fontSize -= step;
    }

    public String getFontTypeface() {
        return fontTypeface;
    }

    public void setFontTypeface(String fontTypeface) {
        this.fontTypeface = fontTypeface;
    }

    public int getLayerAlpha() {
        return layerAlpha;
    }

    public void setLayerAlpha(int layerAlpha) {
        this.layerAlpha = layerAlpha;
    }
}
