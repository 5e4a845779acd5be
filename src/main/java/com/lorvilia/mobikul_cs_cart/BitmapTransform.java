/*
 * Picasso hands each loaded bitmap to transform and uses key to tell apart cached results made
 * with different limits. transform takes the smaller of the two limit ratios, so both sides fit,
 * and frees the source once a new bitmap replaces it.
 */
package com.lorvilia.mobikul_cs_cart;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales a bitmap down, keeping its aspect ratio, so that it fits in maxWidth by maxHeight. A
 * bitmap that already fits is returned as it is.
 */
public class BitmapTransform implements Transformation {
    private final int maxWidth;
    private final int maxHeight;

    public BitmapTransform(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // For an 800 by 400 source and limits of 200 by 200, the ratios are 0.25 and 0.5, so a
        // scale of 0.25 gives 200 by 100.
        float scale = Math.min((float) maxWidth / source.getWidth(), (float) maxHeight / source.getHeight());
        if (scale >= 1) {
            return source;
        }
        // Math.max keeps a very thin source from rounding one side down to zero pixels.
        Bitmap result = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // Both limits are in the key, so a result for 200x300 is cached apart from one for
        // 300x200.
        return maxWidth + "x" + maxHeight;
    }
}
