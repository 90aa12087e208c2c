package com.netease.mpay.oversea.data.model;

/**
 * Login channels. The numeric value is what the game passes to the public API, what the server
 * sends in its type fields and what the account record stores; UNKNOWN is 0.
 */
public enum LoginType {
    /**
     * The numbers are shared with the game and server and must stay; ExtAccount stores constants
     * by name.
     */
    UNKNOWN(0), GUEST(1), GOOGLE(2), FACEBOOK(3), TWITTER(4), LINE(5), LINE_GAME(6), STEAM(7), PSN(8), DMM(9), AMAZON(10), INHERIT(11);

    private final int value;

    LoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An id no constant has gives UNKNOWN.
     */
    public static LoginType fromValue(int value) {
        for (LoginType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        // Ids with no constant, such as 12, read as UNKNOWN rather than failing.
        return UNKNOWN;
    }
}
