package com.netease.mpay.oversea.data.model;

import com.netease.mpay.oversea.data.Serializer;

import java.io.Serializable;
import java.util.HashSet;

/**
 * The SDK's own settings for one app, kept encrypted in its preferences. A new config has no API
 * host; the stored apiHost is what points the SDK at its server.
 */
public class SdkConfig implements Serializable {
    /**
     * Keep at 1L. A different value makes configs serialized earlier unreadable, and fromBytes
     * then returns a new default config.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A new config starts with trial play on and every other flag off.
     */
    public boolean trialPlay = true;
    public String apiHost;
    public boolean permissionRequired;
    public String extConfig;
    public boolean enableGg;
    /**
     * Serialized with the config, so the marks made by setShown last until clear().
     */
    private HashSet<String> shownUsers = new HashSet<String>();

    /**
     * Forgets what belongs to the current account, so nothing carries over to another one.
     */
    public void clear() {
        shownUsers.clear();
    }

    public boolean isShown(String userName) {
        return shownUsers.contains(userName);
    }

    public void setShown(String userName, boolean shown) {
        if (shown) {
            shownUsers.add(userName);
        } else {
            shownUsers.remove(userName);
        }
    }

    public byte[] toBytes() {
        return Serializer.serialize(this);
    }

    /**
     * Never null: unreadable data gives a new config.
     */
    public static SdkConfig fromBytes(byte[] data) {
        Object o = Serializer.deserialize(data);
        return o instanceof SdkConfig ? (SdkConfig) o : new SdkConfig();
    }
}
