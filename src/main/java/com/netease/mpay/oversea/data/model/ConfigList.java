/*
 * Serializable list of ServiceEntry items that starts empty and round-trips through Serializer.
 * fromBytes returns null for unreadable data or an object of another type.
 */
package com.netease.mpay.oversea.data.model;

import com.netease.mpay.oversea.data.Serializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConfigList implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<ServiceEntry> entries = new ArrayList<ServiceEntry>();

    public byte[] toBytes() {
        return Serializer.serialize(this);
    }

    public static ConfigList fromBytes(byte[] data) {
        Object o = Serializer.deserialize(data);
        return o instanceof ConfigList ? (ConfigList) o : null;
    }
}
