/*
 * Small static helpers for colors, bitmap-to-drawable conversion and title trimming, plus a click
 * listener base that debounces taps.
 */
package com.netease.mpay.oversea.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

/**
 * Small view helpers shared by the SDK screens.
 */
public class WidgetHelper {

    /**
     * Click listener that ignores a second tap arriving within half a second.
     */
    public static abstract class ViewClickListener implements View.OnClickListener {
        /**
         * Kept per listener instance, so one instance shared by several views debounces them
         * together.
         */
        private long lastClick = 0;

        @Override
        public final void onClick(View view) {
            // elapsedRealtime is monotonic, so a wall-clock change cannot shorten or lengthen the
            // window.
            long now = SystemClock.elapsedRealtime();
            // Example: taps at 1000 ms and 1400 ms run once, and a tap at 1600 ms runs again.
            if (now - lastClick < 500) {
                return;
            }
            lastClick = now;
            onViewClick(view);
        }

        protected abstract void onViewClick(View view);
    }

    public static int getColor(Context context, int colorRes) {
        return context.getResources().getColor(colorRes);
    }

    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    public static String createTitle(String title) {
        // Null becomes an empty string, so callers can set the result straight on a view.
        return title == null ? "" : title.trim();
    }
}
