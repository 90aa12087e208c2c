package com.netease.mpay.oversea.task.modules;

/**
 * How an error is shown: the server's alert_type 0 none, 1 dialog, 2 toast; a missing (-1) or
 * unknown value gives a dialog.
 */
public enum AlertType {
    /**
     * convert maps by explicit value, not by ordinal, so reordering these constants changes
     * nothing there.
     */
    NO_ALERTER, DIALOG, TOAST;

    public static AlertType convert(int value) {
        switch (value) {
            case 0:
                return NO_ALERTER;
            case 2:
                return TOAST;
            default:
                return DIALOG;
        }
    }
}
