/*
 * Wraps another drawable and draws it centred inside this drawable's bounds. On each draw it sizes
 * the icon to its intrinsic size, capped by the bounds. Alpha and color filter pass straight
 * through to the icon, and a null icon draws nothing.
 */
package com.netease.mpay.oversea.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a channel icon centred in its bounds, keeping the icon's own proportions.
 */
public class IconDrawable extends Drawable {
    private final Drawable icon;

    public IconDrawable(Drawable icon) {
        this.icon = icon;
    }

    @Override
    public void draw(Canvas canvas) {
        if (icon == null) {
            return;
        }
        Rect bounds = getBounds();
        // Example: a 48x48 icon in 100x60 bounds gets w 48 and h 48, left bounds.left+26 and top
        // bounds.top+6. An icon with no intrinsic size fills the bounds.
        int w = icon.getIntrinsicWidth() > 0 ? Math.min(icon.getIntrinsicWidth(), bounds.width()) : bounds.width();
        int h = icon.getIntrinsicHeight() > 0 ? Math.min(icon.getIntrinsicHeight(), bounds.height()) : bounds.height();
        int left = bounds.left + (bounds.width() - w) / 2;
        int top = bounds.top + (bounds.height() - h) / 2;
        // The inner bounds are reset on every draw, so a bounds change needs no extra hook.
        icon.setBounds(left, top, left + w, top + h);
        icon.draw(canvas);
    }

    @Override
    public int getIntrinsicWidth() {
        return icon == null ? -1 : icon.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return icon == null ? -1 : icon.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        if (icon != null) {
            icon.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (icon != null) {
            icon.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the icon is, because the area around a centred icon is
        // left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
