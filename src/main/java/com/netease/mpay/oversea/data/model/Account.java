/*
 * Serializable record of store id, user id and numeric login type, turned into bytes and back
 * through Serializer. fromBytes gives null for anything that is not an Account.
 */
package com.netease.mpay.oversea.data.model;

import com.netease.mpay.oversea.data.Serializer;

import java.io.Serializable;

/**
 * The last user of one store: who logged in and with which login type value.
 */
public class Account implements Serializable {
    /**
     * Changing this makes previously stored bytes fail to deserialize, so fromBytes would return
     * null for them.
     */
    private static final long serialVersionUID = 1L;

    public String storeId;
    public String userId;
    public int loginType;

    public Account(String storeId, String userId, int loginType) {
        this.storeId = storeId;
        this.userId = userId;
        this.loginType = loginType;
    }

    public byte[] toBytes() {
        return Serializer.serialize(this);
    }

    public static Account fromBytes(byte[] data) {
        Object o = Serializer.deserialize(data);
        return o instanceof Account ? (Account) o : null;
    }

    @Override
    public String toString() {
        return "Account{storeId=" + storeId + ", userId=" + userId + ", loginType=" + loginType + "}";
    }
}
