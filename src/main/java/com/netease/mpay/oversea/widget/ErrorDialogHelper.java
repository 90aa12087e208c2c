/*
 * Turns either a caller's text and buttons or an ApiError into one alert, which runs when show()
 * is called. The factories fill the same immutable fields. show() then picks a path from them:
 * silent, toast or an AlertDialog. Each path feeds confirmed() and dismissed(), which forward to
 * an optional DialogListener, and the retry flag chooses between onRetry and onConfirm.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.task.modules.AlertType;
import com.netease.mpay.oversea.task.modules.ApiError;

/**
 * Alerts of the SDK: a message with an ok button, an optional cancel button and an optional FAQ
 * link. An error whose alert type is NO_ALERTER, or that has no text, shows nothing and goes
 * straight on to its listener; a TOAST error shows a toast.
 */
public class ErrorDialogHelper {

    /**
     * Hooks of the error alerts; each one does nothing unless overridden.
     */
    public static class DialogListener {
        public void onConfirm() {
        }

        public void onRetry() {
        }

        public void onDismiss() {
        }
    }

    private final Activity activity;
    private final String message;
    private final AlertType alertType;
    private final String okText;
    private final DialogInterface.OnClickListener okListener;
    private final String cancelText;
    private final DialogInterface.OnClickListener cancelListener;
    private final String faqUrl;
    /**
     * Set only by the ApiError factories; text alerts leave it null and report through okListener
     * alone.
     */
    private final DialogListener listener;
    /**
     * When true, the ok button shows the retry string and a confirm reports onRetry instead of
     * onConfirm.
     */
    private final boolean retry;

    private ErrorDialogHelper(Activity activity, String message, AlertType alertType, String okText, DialogInterface.OnClickListener okListener,
                              String cancelText, DialogInterface.OnClickListener cancelListener, String faqUrl, DialogListener listener, boolean retry) {
        this.activity = activity;
        this.message = message;
        this.alertType = alertType;
        this.okText = okText;
        this.okListener = okListener;
        this.cancelText = cancelText;
        this.cancelListener = cancelListener;
        this.faqUrl = faqUrl;
        this.listener = listener;
        this.retry = retry;
    }

    private static ErrorDialogHelper of(Activity activity, String message, String ok, DialogInterface.OnClickListener okListener,
                                        String cancel, DialogInterface.OnClickListener cancelListener, String faqUrl) {
        // Text alerts take the dialog path unless the message is empty, which show() treats like
        // NO_ALERTER.
        return new ErrorDialogHelper(activity, message, AlertType.DIALOG, ok, okListener, cancel, cancelListener, faqUrl, null, false);
    }

    private static ErrorDialogHelper of(Activity activity, ApiError error, DialogListener listener, boolean retry) {
        // A null error gives a null message and NO_ALERTER, so show() goes straight to the
        // listener with no UI.
        String message = error == null ? null : error.reason;
        AlertType type = error == null ? AlertType.NO_ALERTER : error.alertType;
        // Example: create(activity, error, l) passes retry true, so the button shows the retry
        // string, and pressing it calls l.onRetry() and then l.onDismiss().
        int ok = retry ? R.string.netease_mpay_oversea__confirm_retry : R.string.netease_mpay_oversea__confirm_sure;
        // An error never brings a cancel button or button listeners; the caller hears back only
        // through the DialogListener.
        return new ErrorDialogHelper(activity, message, type, activity.getString(ok), null, null, null,
                error == null ? null : error.faqUrl, listener, retry);
    }

    public ErrorDialogHelper show() {
        // No UI and no listener callbacks at all when the activity is missing or finishing.
        if (activity == null || activity.isFinishing()) {
            return this;
        }
        if (AlertType.NO_ALERTER == alertType || TextUtils.isEmpty(message)) {
            // Confirm comes before dismiss, the same order a pressed ok button gives on the dialog
            // path.
            confirmed();
            dismissed();
            return this;
        }
        if (AlertType.TOAST == alertType) {
            // The toast does not wait for the user; the listener is told at once, as if ok had
            // been pressed.
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            confirmed();
            dismissed();
            return this;
        }
        // An empty ok text falls back to the confirm string, which alert() relies on because it
        // passes null.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(TextUtils.isEmpty(okText) ? activity.getString(R.string.netease_mpay_oversea__confirm_sure) : okText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The caller's listener runs before the DialogListener hook.
                                if (okListener != null) {
                                    okListener.onClick(dialog, which);
                                }
                                confirmed();
                            }
                        });
        if (!TextUtils.isEmpty(cancelText)) {
            // The cancel button runs only cancelListener; the DialogListener still gets onDismiss
            // through the dismiss listener, but never onConfirm or onRetry.
            builder.setNegativeButton(cancelText, cancelListener);
        }
        if (!TextUtils.isEmpty(faqUrl)) {
            builder.setNeutralButton("FAQ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The neutral button still closes the dialog, so onDismiss fires even
                        // while the FAQ page opens outside the app.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(faqUrl)));
                    } catch (Exception e) {
                        // no browser to open the page
                    }
                }
            });
        }
        AlertDialog dialog = builder.create();
        // Every way this dialog closes, whether ok, cancel or FAQ, reaches onDismiss through this
        // one listener.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissed();
            }
        });
        dialog.show();
        return this;
    }

    private void confirmed() {
        if (listener != null) {
            // The retry flag decides which hook a confirm means.
            if (retry) {
                listener.onRetry();
            } else {
                listener.onConfirm();
            }
        }
    }

    private void dismissed() {
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public static class Builder {
        public static ErrorDialogHelper create(Activity activity, String msg, String ok, DialogInterface.OnClickListener okListener) {
            return of(activity, msg, ok, okListener, null, null, null);
        }

        public static ErrorDialogHelper create(Activity activity, String msg, String ok, DialogInterface.OnClickListener okListener,
                                               String cancel, DialogInterface.OnClickListener cancelListener, String faqUrl) {
            return of(activity, msg, ok, okListener, cancel, cancelListener, faqUrl);
        }

        /**
         * An error passed to create becomes a retry prompt; createError gives the same alert with
         * a plain confirm.
         */
        public static ErrorDialogHelper create(Activity activity, ApiError error, DialogListener listener) {
            return of(activity, error, listener, true);
        }

        public static ErrorDialogHelper createError(Activity activity, ApiError error, DialogListener listener) {
            return of(activity, error, listener, false);
        }
    }

    /**
     * Only builds the toast; the caller must still call show() for it to appear.
     */
    public static ErrorDialogHelper showToast(Activity activity, String msg) {
        return new ErrorDialogHelper(activity, msg, AlertType.TOAST, null, null, null, null, null, null, false);
    }

    /**
     * A message with the default confirm button and no listeners, which appears only after show().
     */
    public static ErrorDialogHelper alert(Activity activity, String msg) {
        return of(activity, msg, null, null, null, null, null);
    }
}
