/*
 * setBadgeCount puts a BadgeDrawable into the ic_badge layer of a toolbar icon's LayerDrawable,
 * and the badge draws itself within the bounds that layer gives it. getRandomDarkColor draws from
 * a single Random shared by all callers.
 */
package com.lorvilia.mobikul_cs_cart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import java.util.Random;

/**
 * Small helpers shared by the screens: the count badge on the toolbar's cart and bell icons, and
 * the tint of the drawer's icons.
 */
public class Utils {
    /**
     * One shared generator is used instead of a new Random on each call.
     */
    private static final Random RANDOM = new Random();

    /**
     * Shows count in the badge layer (R.id.ic_badge) of a toolbar icon; "0" or an empty count
     * shows no badge.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {
        BadgeDrawable badge = new BadgeDrawable(context, count);
        // mutate gives this icon its own state, so replacing the layer does not change other
        // drawables loaded from the same resource.
        icon.mutate();
        // The icon's layer list needs a layer with id ic_badge; each call replaces the badge set
        // by the call before.
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
        // Invalidating makes the icon redraw so that the new count shows.
        icon.invalidateSelf();
    }

    /**
     * A random colour dark enough for white text and icons to stay readable on it.
     */
    public static int getRandomDarkColor() {
        // Each channel is 0 to 127, at most half of full intensity, so no colour is lighter than
        // gray 127,127,127.
        return Color.rgb(RANDOM.nextInt(128), RANDOM.nextInt(128), RANDOM.nextInt(128));
    }

    /**
     * A red circle with the count in white, in the top right corner of the icon's bounds.
     */
    static class BadgeDrawable extends Drawable {
        /**
         * Trimmed and never null, so draw can test it without a null check.
         */
        final String count;
        private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect textBounds = new Rect();

        BadgeDrawable(Context context, String count) {
            this.count = count == null ? "" : count.trim();
            circlePaint.setColor(Color.RED);
            textPaint.setColor(Color.WHITE);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // Ten scaled pixels, so the text follows the user's font size setting.
            textPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        }

        @Override
        public void draw(Canvas canvas) {
            if (count.isEmpty() || count.equals("0")) {
                return;
            }
            Rect bounds = getBounds();
            // The radius is a quarter of the larger side, so the circle spans half of it. For 48
            // by 48 bounds the radius is 12, and the centre sits 12 in from the right and top
            // edges, so the circle touches both.
            float radius = Math.max(bounds.width(), bounds.height()) / 4f;
            float centerX = bounds.right - radius;
            float centerY = bounds.top + radius;
            canvas.drawCircle(centerX, centerY, radius, circlePaint);
            textPaint.getTextBounds(count, 0, count.length(), textBounds);
            // Adding half the text height to the centre's y lowers the baseline so that the digits
            // sit roughly centred in the circle.
            canvas.drawText(count, centerX, centerY + textBounds.height() / 2f, textPaint);
        }

        /**
         * The badge keeps its own red and white: setAlpha and setColorFilter change nothing.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // UNKNOWN tells the framework to assume nothing about which pixels are opaque.
            return PixelFormat.UNKNOWN;
        }
    }
}
