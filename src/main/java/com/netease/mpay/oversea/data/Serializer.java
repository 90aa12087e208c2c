/*
 * Wraps ObjectOutputStream and ObjectInputStream over byte arrays and turns every exception into a
 * null result. checkedMap and checkedList convert raw deserialized collections into typed copies.
 * The model classes' toBytes and fromBytes call serialize and deserialize.
 */
package com.netease.mpay.oversea.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns the stored containers (maps, lists, records) into bytes and back, through Java object
 * serialization. Null or unreadable bytes read as null.
 */
public class Serializer {

    public static byte[] serialize(Object object) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(object);
            // Closing flushes the object stream's buffer into bos; reading the bytes before close
            // could miss data.
            out.close();
            return bos.toByteArray();
        } catch (Exception e) {
            // Any failure, such as a non-serializable field, yields null instead of throwing.
            return null;
        }
    }

    public static Object deserialize(byte[] data) {
        if (null == data) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                // Closed in finally so the stream is released even when readObject throws.
                in.close();
            }
        } catch (Exception e) {
            // Covers corrupt or truncated bytes and class mismatches such as a different
            // serialVersionUID.
            return null;
        }
    }

    /**
     * A null map gives null; an entry of another type throws ClassCastException.
     */
    public static <K, V> HashMap<K, V> checkedMap(HashMap<?, ?> map, Class<K> keyType, Class<V> valueType) {
        if (null == map) {
            return null;
        }
        // Builds a fresh map instead of casting the original, so each key and value is checked
        // once up front.
        HashMap<K, V> checked = new HashMap<K, V>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            checked.put(keyType.cast(e.getKey()), valueType.cast(e.getValue()));
        }
        return checked;
    }

    public static <E> ArrayList<E> checkedList(ArrayList<?> list, Class<E> type) {
        if (null == list) {
            return null;
        }
        ArrayList<E> checked = new ArrayList<E>();
        for (Object o : list) {
            // A null element passes cast and is kept as null.
            checked.add(type.cast(o));
        }
        return checked;
    }
}
