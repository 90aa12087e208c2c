/*
 * Serializable snapshot of one store's account: its ids, login type and a logged-out flag,
 * round-tripped through Serializer.
 */
package com.netease.mpay.oversea.data.model;

import com.netease.mpay.oversea.data.Serializer;

import java.io.Serializable;

/**
 * The login identity of one store as kept in the shared file: no token, only who it was.
 */
public class ExtAccount implements Serializable {
    private static final long serialVersionUID = 1L;

    public String storeId;
    public String accountId;
    public String userId;
    /**
     * Kept as the LoginType enum, unlike Account's int; Java serialization stores an enum by its
     * constant name.
     */
    public LoginType loginType;
    public boolean loggedOut;

    public ExtAccount(String storeId, String accountId, String userId, LoginType loginType, boolean loggedOut) {
        this.storeId = storeId;
        this.accountId = accountId;
        this.userId = userId;
        this.loginType = loginType;
        this.loggedOut = loggedOut;
    }

    public byte[] toBytes() {
        return Serializer.serialize(this);
    }

    public static ExtAccount fromBytes(byte[] data) {
        Object o = Serializer.deserialize(data);
        // Null for null, unreadable or non-ExtAccount bytes.
        return o instanceof ExtAccount ? (ExtAccount) o : null;
    }
}
