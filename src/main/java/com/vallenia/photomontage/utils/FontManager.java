package com.vallenia.photomontage.utils;

import android.content.res.Resources;
import android.graphics.Typeface;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fonts a text layer can take: font families the platform already has, by name. Typefaces are
 * made once and kept.
 */
public class FontManager {

    private static final List<String> FONT_NAMES = Arrays.asList("sans-serif", "serif", "monospace",
            "sans-serif-light", "sans-serif-condensed", "sans-serif-medium", "serif-monospace", "casual", "cursive");

    private final Map<String, Typeface> typefaces = new HashMap<>();

    public FontManager(Resources resources) {
    }

    public List<String> getFontNames() {
        return FONT_NAMES;
    }

    public String getDefaultFont() {
        return FONT_NAMES.get(0);
    }

    /**
     * An unknown name gives the default typeface.
     */
    public Typeface getTypeface(String fontName) {
        if (fontName == null || !FONT_NAMES.contains(fontName)) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = typefaces.get(fontName);
        if (typeface == null) {
            typeface = Typeface.create(fontName, Typeface.NORMAL);
            typefaces.put(fontName, typeface);
        }
        return typeface;
    }
}
