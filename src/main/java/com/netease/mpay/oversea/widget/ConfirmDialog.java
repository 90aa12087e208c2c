/*
 * Shows a plain alert whose confirm and cancel buttons are labelled from string resources, and
 * each button runs the caller's listener.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.netease.mpay.oversea.R;

/**
 * A question with an ok and a cancel button.
 */
public class ConfirmDialog {
    private final Activity activity;

    public ConfirmDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(String msg, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        // A missing or finishing activity gets no dialog, and neither listener runs.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.netease_mpay_oversea__confirm_sure), okListener)
                .setNegativeButton(activity.getString(R.string.netease_mpay_oversea__confirm_cancel), cancelListener)
                .show();
    }
}
