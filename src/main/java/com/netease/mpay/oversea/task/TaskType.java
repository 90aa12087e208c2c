/*
 * Lists the kinds of account operation a task can run for and converts them to and from the
 * lowercase strings sent to the server. Parsing ignores case and sends unknown or empty input to
 * DYNAMIC_WEB. Serialization returns null for the types that have no string form.
 */
package com.netease.mpay.oversea.task;

import android.text.TextUtils;

public enum TaskType {

    BIND_USER, API_BIND, LOGIN, AUTO_LOGIN, QUERY, SWITCH_ACCOUNT, PAYMENT, DYNAMIC_WEB, INHERIT_LOGIN, REFRESH, LOGIN_BIND;

    /**
     * Matching ignores case, so "LOGIN" and "login" both give LOGIN. Null, empty and unrecognised
     * strings all return DYNAMIC_WEB, and no string maps to PAYMENT or INHERIT_LOGIN.
     */
    public static TaskType fromValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return DYNAMIC_WEB;
        } else if (value.equalsIgnoreCase("bind_user")) {
            return BIND_USER;
        } else if (value.equalsIgnoreCase("api_bind")) {
            return API_BIND;
        } else if (value.equalsIgnoreCase("login")) {
            return LOGIN;
        } else if (value.equalsIgnoreCase("auto_login")) {
            return AUTO_LOGIN;
        } else if (value.equalsIgnoreCase("login_bind")) {
            return LOGIN_BIND;
        } else if (value.equalsIgnoreCase("switch_account")) {
            return SWITCH_ACCOUNT;
        } else if (value.equalsIgnoreCase("refresh")) {
            return REFRESH;
        } else if (value.equalsIgnoreCase("query")) {
            return QUERY;
        }
        return DYNAMIC_WEB;
    }

    /**
     * PAYMENT, DYNAMIC_WEB and INHERIT_LOGIN return null. For example, PAYMENT.getValue() gives
     * null, and fromValue(null) then yields DYNAMIC_WEB, so those types do not round-trip.
     */
    public String getValue() {
        switch (this) {
            case BIND_USER:
                return "bind_user";
            case API_BIND:
                return "api_bind";
            case LOGIN:
                return "login";
            case AUTO_LOGIN:
                return "auto_login";
            case QUERY:
                return "query";
            case SWITCH_ACCOUNT:
                return "switch_account";
            case REFRESH:
                return "refresh";
            case LOGIN_BIND:
                return "login_bind";
            default:
                return null;
        }
    }
}
