/*
 * Serializable wrapper around a string map, with a null-aware equality check and a JSON view of
 * the map.
 */
package com.netease.mpay.oversea.data.model;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One queued receipt entry: the attributes the game gave, tagged with "order_id".
 */
public class AccountItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public HashMap<String, String> attrs;

    public AccountItem(HashMap<String, String> attrs) {
        this.attrs = attrs;
    }

    public static boolean matches(HashMap<String, String> a, HashMap<String, String> b) {
        // Two nulls match; null never matches a non-null map.
        return null == a ? null == b : a.equals(b);
    }

    public JSONObject toJson() {
        return new JSONObject(attrs);
    }
}
