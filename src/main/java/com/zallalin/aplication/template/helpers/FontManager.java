package com.zallalin.aplication.template.helpers;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces: the primary one for most text, the secondary one for list items and
 * some labels. Both are the platform's.
 */
public class FontManager {

    private static FontManager instance;

    private Typeface primaryTypeface = Typeface.DEFAULT;
    private Typeface secondaryTypeface = Typeface.DEFAULT_BOLD;

    public static synchronized FontManager getInstance(Context context) {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    public Typeface getTypeface() {
        return primaryTypeface;
    }

    public Typeface getSecondaryTypeface() {
        return secondaryTypeface;
    }
}
