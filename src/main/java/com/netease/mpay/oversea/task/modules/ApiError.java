/*
 * Carries an API failure as a numeric code, an optional message, how to alert the user, optional
 * help and verify links, and a list of bound account types. Every shorter constructor delegates to
 * the full one, which owns the list it stores.
 */
package com.netease.mpay.oversea.task.modules;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ApiError implements Serializable {
    public int code;
    public String reason;
    public AlertType alertType;
    public String faqUrl;
    public String verifyUrl;
    public ArrayList<Integer> boundTypes;

    public static final int ERR_DEFAULT = 10001;
    public static final int ERR_RETRY = 10002;
    public static final int ERR_CANCEL = 10003;
    public static final int ERR_NETWORK = 10004;
    public static final int ERR_API_SERVICE = 10005;
    public static final int ERR_LOGOUT = 10005;

    public ApiError() {
        this(ERR_DEFAULT, null, AlertType.NO_ALERTER, null, null, null);
    }

    public ApiError(int code, String reason) {
        // The alert type is picked from the reason: an empty or null message means nothing to
        // show, and any text means a dialog.
        this(code, reason, TextUtils.isEmpty(reason) ? AlertType.NO_ALERTER : AlertType.DIALOG, null, null, null);
    }

    public ApiError(String reason) {
        this(ERR_DEFAULT, reason, TextUtils.isEmpty(reason) ? AlertType.NO_ALERTER : AlertType.DIALOG, null, null, null);
    }

    public ApiError(int code, String reason, AlertType alertType, String helpUrl, String verifyUrl, ArrayList<Integer> boundTypes) {
        // The list is created here, so boundTypes is never null even when the caller passes null.
        this.boundTypes = new ArrayList<>();
        this.alertType = AlertType.NO_ALERTER;
        this.code = code;
        this.reason = reason;
        this.alertType = alertType;
        this.faqUrl = helpUrl;
        this.verifyUrl = verifyUrl;
        // Entries are copied into this object's own list, so later changes to the caller's list do
        // not reach it.
        if (null != boundTypes) {
            this.boundTypes.addAll(boundTypes);
        }
    }

    /**
     * True only for code 10004, the code that ServerApi and BaseApiRequest assign to transport and
     * parse failures.
     */
    public boolean isNetError() {
        return code == ERR_NETWORK;
    }

    public int getCode() {
        return code;
    }

}
