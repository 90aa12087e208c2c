package com.netease.mpay.oversea;

/**
 * The user handed to the game after a login, bind or unbind.
 */
public class User {
    public final String uid;
    public final String loginToken;
    /**
     * loginType and boundTypes hold LoginType numbers, not enum constants.
     */
    public final int loginType;
    public final String deviceId;
    public final int[] boundTypes;

    public User(String uid, String loginToken, int loginType, String deviceId, int[] boundTypes) {
        this.uid = uid;
        this.loginToken = loginToken;
        this.loginType = loginType;
        this.deviceId = deviceId;
        this.boundTypes = boundTypes;
    }
}
