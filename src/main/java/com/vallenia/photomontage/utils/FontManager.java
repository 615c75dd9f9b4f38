/*
 * Serves a fixed list of platform font family names, with the first as default, and turns any name
 * into a normal-weight Typeface through Typeface.create.
 */
package com.vallenia.photomontage.utils;

import android.content.res.Resources;
import android.graphics.Typeface;

import java.util.Arrays;
import java.util.List;

/**
 * The fonts a text layer can take: font families the platform already has, by name.
 */
public class FontManager {

    /**
     * Order matters, because getDefaultFont takes index 0.
     */
    private static final List<String> FONT_NAMES = Arrays.asList("sans-serif", "serif", "monospace",
            "sans-serif-light", "sans-serif-condensed", "sans-serif-medium", "serif-monospace", "casual", "cursive");

    public FontManager(Resources resources) {
    }

    public List<String> getFontNames() {
        // Every caller gets this same Arrays.asList list, which is fixed-size, so add or remove on
        // it throws.
        return FONT_NAMES;
    }

    public String getDefaultFont() {
        return FONT_NAMES.get(0);
    }

    public Typeface getTypeface(String fontName) {
        return Typeface.create(fontName, Typeface.NORMAL);
    }
}
