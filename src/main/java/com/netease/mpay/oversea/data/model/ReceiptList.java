/*
 * Holds a list of account items and turns it into bytes and back through the shared Serializer, so
 * the whole list can be stored as one blob.
 */
package com.netease.mpay.oversea.data.model;

import com.netease.mpay.oversea.data.Serializer;

import java.io.Serializable;
import java.util.ArrayList;

public class ReceiptList implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<AccountItem> items = new ArrayList<AccountItem>();

    public byte[] toBytes() {
        return Serializer.serialize(this);
    }

    public static ReceiptList fromBytes(byte[] data) {
        Object o = Serializer.deserialize(data);
        // Data that does not deserialize to a ReceiptList, including a null result, gives null, so
        // callers must check for it.
        return o instanceof ReceiptList ? (ReceiptList) o : null;
    }

    @Override
    public String toString() {
        return "ReceiptList{items=" + items.size() + "}";
    }
}
