/*
 * Wraps one lazily built, indeterminate ProgressDialog for an activity and implements Progress so
 * tasks can show and dismiss it. Repeated showProgress calls reuse the same dialog instead of
 * stacking a second window.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * Blocking loading indicator of the SDK screens and tasks.
 */
public class LoadingDialog implements Progress {
    private final Activity activity;
    private final boolean cancelable;
    private final DialogInterface.OnCancelListener cancelListener;
    /**
     * Built on the first showProgress and kept for later shows, so the cancel settings are applied
     * once.
     */
    private ProgressDialog dialog;

    private LoadingDialog(Activity activity, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        this.activity = activity;
        this.cancelable = cancelable;
        this.cancelListener = cancelListener;
    }

    public static LoadingDialog create(Activity activity, boolean cancelable) {
        return new LoadingDialog(activity, cancelable, null);
    }

    public static LoadingDialog create(Activity activity, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        return new LoadingDialog(activity, cancelable, cancelListener);
    }

    @Override
    public void showProgress() {
        // A missing or finishing activity gets no dialog, and isProgressShowing then stays false.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setIndeterminate(true);
            dialog.setCancelable(cancelable);
            // Outside taps never cancel it; back cancels it only when cancelable is true and then
            // calls cancelListener, which may be null.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(cancelListener);
        }
        // The isShowing check keeps a second call from showing it twice.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public boolean isProgressShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void dismissProgress() {
        // Calling this before any show, or twice, does nothing.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // the window may already be gone with its activity
            }
        }
    }
}
