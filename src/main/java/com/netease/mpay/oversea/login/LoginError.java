package com.netease.mpay.oversea.login;

/**
 * Why a channel sign-in did not give a user: cancelled by the user or failed, with the channel's
 * code and text when it gave them.
 */
public class LoginError {
    public enum ErrorType {
        LOGIN_FAILED, LOGIN_CANCEL
    }

    public final ErrorType type;
    public final int code;
    public String detail;

    public LoginError(ErrorType type) {
        // Code 0 when the channel gave none.
        this(type, 0);
    }

    public LoginError(ErrorType type, int code) {
        this.type = type;
        this.code = code;
    }

    /**
     * Returns this, so it can be chained after the constructor.
     */
    public LoginError setMessage(String message) {
        this.detail = message;
        return this;
    }
}
