/*
 * attach builds the helper, which hooks a global layout listener onto the first child of the
 * content frame. It does so only when the window has FLAG_FULLSCREEN and that child exists. On
 * each layout pass it compares the visible display height with lastHeight and rewrites the child's
 * layout height. detach removes the listener. When the window is not full screen, both calls leave
 * the views untouched.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.netease.mpay.oversea.tools.Logging;

// In a full-screen window, resizes the content view to the visible display frame
// whenever the layout changes.
public class LayoutHeightFixer {

    private View contentView;
    private FrameLayout.LayoutParams layoutParams;
    /**
     * The child's layout height before any change, put back when a small change leaves the visible
     * area at exactly the root view's height.
     */
    private int originalHeight;
    /**
     * Visible height seen at the previous change, so layout passes with no height change do
     * nothing.
     */
    private int lastHeight;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private LayoutHeightFixer(Activity activity){
        if (isFullscreen(activity)) {
            contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
            if (contentView != null) {
                layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        onLayoutChanged();
                    }
                };
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                // The cast relies on the child sitting in the FrameLayout found above.
                layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                originalHeight = layoutParams.height;
                // Seeded with the current visible height, so the first callback acts only if the
                // frame has changed since attach.
                lastHeight = visibleHeight();
            }
        }
    }

    public static LayoutHeightFixer attach(Activity activity){
        return new LayoutHeightFixer(activity);
    }

    private void onLayoutChanged() {
        int height = visibleHeight();
        if (height != lastHeight) {
            int screenHeight = contentView.getRootView().getHeight();
            int heightDifference = Math.abs(height - lastHeight);
            // A jump larger than a quarter of the root view's height is treated as the keyboard.
            // Example: with a root of 1920, a visible height going from 1920 to 1100 is a jump of
            // 820, which is over 480, so the child becomes 1100 pixels tall.
            if(heightDifference > screenHeight / 4) {
                //Soft keyboard displayed
                layoutParams.height = height;
                contentView.requestLayout();
            } else {
                //Soft keyboard hidden
                if (height != screenHeight) {
                    //Has navigation bar
                    layoutParams.height = height;
                    contentView.requestLayout();
                } else {
                    //No navigation bar
                    layoutParams.height = originalHeight;
                    contentView.requestLayout();
                }
            }

            Logging.log("scroll", "screenHeight:" + screenHeight + "\n"
                    + "heightDifference=" + heightDifference
                    + "\nview Height:" + layoutParams.height);
            // Stores the measured height, also after a restore to originalHeight.
            lastHeight = height;
        }
    }

    private boolean isFullscreen(Activity activity) {
        return ((activity.getWindow().getAttributes()).flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0;
    }

    private int visibleHeight() {
        Rect contentArea = new Rect();
        contentView.getWindowVisibleDisplayFrame(contentArea);
        return (contentArea.bottom - contentArea.top);
    }

    public void detach(){
        if (layoutListener != null) {
            // Before API 16 only the older-named removal method exists. It is called only while
            // the observer is alive, because a dead ViewTreeObserver throws on use.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } else {
                if (contentView.getViewTreeObserver().isAlive()) {
                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                }
            }
            // Cleared so that a second detach does nothing.
            layoutListener = null;
        }
    }
}
