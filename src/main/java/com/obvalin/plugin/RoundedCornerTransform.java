/*
 * Picasso transformation that draws the bitmap through a clamped shader into a rounded rectangle
 * of the same size. The corners outside the rectangle stay transparent in the new ARGB_8888
 * bitmap.
 */
package com.obvalin.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds an image's corners, with a radius of a twelfth of its shorter
 * side.
 */
public class RoundedCornerTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // For example, a 600 x 480 image gets a radius of 480 / 12 = 40 px.
        return round(source, Math.min(source.getWidth(), source.getHeight()) / 12f);
    }

    /**
     * Draws source with corners of the given radius into a new bitmap and recycles source, as
     * Picasso requires.
     */
    protected Bitmap round(Bitmap source, float radius) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Picasso adds this key to the request's cache key. It can stay constant because the
        // radius follows from the image alone.
        return "rounded_corners";
    }
}
