/*
 * Applies one of three system sans-serif families to any number of TextViews, skipping nulls.
 */
package com.obvalin.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Sets one of the app's typefaces, plain system families: 0 regular, 1 semibold, 2 light.
 */
public class Font {

    private static final String[] FAMILIES = {"sans-serif", "sans-serif-medium", "sans-serif-light"};

    public static void bind(Context context, int fontIndex, TextView... textViews) {
        // fontIndex must be 0, 1 or 2; any other index throws ArrayIndexOutOfBoundsException.
        Typeface typeface = Typeface.create(FAMILIES[fontIndex], Typeface.NORMAL);
        for (TextView textView : textViews) {
            if (textView != null) {
                textView.setTypeface(typeface);
            }
        }
    }
}
