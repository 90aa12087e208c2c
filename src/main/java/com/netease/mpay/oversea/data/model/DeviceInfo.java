/*
 * Serializable device record that round-trips through Serializer; fromBytes returns null unless
 * the bytes hold a DeviceInfo.
 */
package com.netease.mpay.oversea.data.model;

import com.netease.mpay.oversea.data.Serializer;

import java.io.Serializable;

/**
 * The device record: the device id the server issued to this app.
 */
public class DeviceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String appId;
    public String deviceId;

    public byte[] toBytes() {
        return Serializer.serialize(this);
    }

    public static DeviceInfo fromBytes(byte[] data) {
        Object o = Serializer.deserialize(data);
        return o instanceof DeviceInfo ? (DeviceInfo) o : null;
    }

    @Override
    public String toString() {
        // Prints both fields in plain text, whereas LoginInfo masks its token.
        return "DeviceInfo{appId=" + appId + ", deviceId=" + deviceId + "}";
    }
}
