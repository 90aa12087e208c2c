/*
 * Holds the localized strings for the camera and library buttons, the float button alert and close
 * text, and the camera permission tip, as filled by I18nManager.loadData. check reports whether
 * every one of the eight strings is present, and only a passing instance is published.
 */
package com.netease.unisdk.gmbridge5.data;

import android.text.TextUtils;

/**
 * <p>
 * I18n info object
 * </p>
 */
public class I18nInfo {

    public String mASButtonTitleCamera;
    public String mASButtonTitleLibrary;

    /**
     * The JSON keys read in I18nManager spell these "tittle"; those keys must stay as they are.
     */
    public String mFloatAlertTitle1;
    public String mFloatAlertTitle2;
    public String mFloatAlertCancel;
    public String mFloatAlertOk;
    public String mFloatClose;

    public String mPermissionNotAvailable; // 权限不可用提示

    /**
     * Returns false if any single string is null or empty, so a language file missing one key is
     * rejected as a whole rather than partly applied.
     */
    public boolean check() {
        return !(TextUtils.isEmpty(mASButtonTitleCamera))
                && !(TextUtils.isEmpty(mASButtonTitleLibrary))
                && !(TextUtils.isEmpty(mFloatAlertTitle1))
                && !(TextUtils.isEmpty(mFloatAlertTitle2))
                && !(TextUtils.isEmpty(mFloatAlertCancel))
                && !(TextUtils.isEmpty(mFloatAlertOk))
                && !(TextUtils.isEmpty(mFloatClose))
                && !(TextUtils.isEmpty(mPermissionNotAvailable));
    }

    @Override
    public String toString() {
        // Lists all eight fields; I18nManager logs it once a loaded instance passes check.
        return "I18nInfo{" +
                "mASButtonTitleCamera='" + mASButtonTitleCamera + '\'' +
                ", mASButtonTitleLibrary='" + mASButtonTitleLibrary + '\'' +
                ", mFloatAlertTitle1='" + mFloatAlertTitle1 + '\'' +
                ", mFloatAlertTitle2='" + mFloatAlertTitle2 + '\'' +
                ", mFloatAlertCancel='" + mFloatAlertCancel + '\'' +
                ", mFloatAlertOk='" + mFloatAlertOk + '\'' +
                ", mFloatClose='" + mFloatClose + '\'' +
                ", mPermissionNotAvailable='" + mPermissionNotAvailable + '\'' +
                '}';
    }
}
