/*
 * Crops the image to a centred square and passes that square to the inherited round helper with a
 * radius of half its side, which produces a circle.
 */
package com.obvalin.plugin;

import android.graphics.Bitmap;

/**
 * Picasso transformation that crops an image to the centred circle of its shorter side, as for
 * profile pictures.
 */
public class CircleTransform extends RoundedCornerTransform {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // The offsets centre the crop: a 300x200 source gives a size of 200 and a crop starting at
        // x 50, y 0.
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        // createBitmap can return the source itself when the crop covers all of it; recycling it
        // then would destroy the bitmap that is about to be rounded.
        if (squared != source) {
            source.recycle();
        }
        return round(squared, size / 2f);
    }

    @Override
    public String key() {
        // Picasso caches transformed images under this key, so it has to differ from the keys of
        // other transformations.
        return "circle";
    }
}
