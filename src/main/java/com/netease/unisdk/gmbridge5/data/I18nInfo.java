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
     * The "Tittle" spelling matches the JSON keys read in I18nManager and must stay the same
     * there.
     */
    public String mFloatAlertTittle1;
    public String mFloatAlertTittle2;
    public String mFloatAlertCancel;
    public String mFloatAlertOk;
    public String mFloatClose;

    /**
     * Filled from a primary key or an older fallback key; see I18nManager.loadData.
     */
    public String mPermissionNotAvailable; // 权限不可用提示

    /**
     * Returns true only when all eight strings are non-empty; I18nManager keeps the info only if
     * this passes, so a partial translation file is rejected as a whole.
     */
    public boolean check() {
        return !(TextUtils.isEmpty(mASButtonTitleCamera))
                && !(TextUtils.isEmpty(mASButtonTitleLibrary))
                && !(TextUtils.isEmpty(mFloatAlertTittle1))
                && !(TextUtils.isEmpty(mFloatAlertTittle2))
                && !(TextUtils.isEmpty(mFloatAlertCancel))
                && !(TextUtils.isEmpty(mFloatAlertOk))
                && !(TextUtils.isEmpty(mFloatClose))
                && !(TextUtils.isEmpty(mPermissionNotAvailable));
    }

    @Override
    public String toString() {
        return "I18nInfo{" +
                "mASButtonTitleCamera='" + mASButtonTitleCamera + '\'' +
                ", mASButtonTitleLibrary='" + mASButtonTitleLibrary + '\'' +
                ", mFloatAlertTittle1='" + mFloatAlertTittle1 + '\'' +
                ", mFloatAlertTittle2='" + mFloatAlertTittle2 + '\'' +
                ", mFloatAlertCancel='" + mFloatAlertCancel + '\'' +
                ", mFloatAlertOk='" + mFloatAlertOk + '\'' +
                ", mFloatClose='" + mFloatClose + '\'' +
                ", mPermissionNotAvailable='" + mPermissionNotAvailable + '\'' +
                '}';
    }
}
