package com.netease.mpay.oversea.data.model;

import java.util.HashMap;

/**
 * The last role uploaded for each user in this process, so the same role data is not sent twice.
 */
public class RoleCache {
    /**
     * Static, so every RoleCache instance shares one map. Every access locks on the map itself.
     */
    private static final HashMap<String, HashMap<String, String>> uploaded = new HashMap<String, HashMap<String, String>>();

    public boolean isRoleUploaded(String userId, HashMap<String, String> roleInfo) {
        synchronized (uploaded) {
            return uploaded.containsKey(userId) && AccountItem.matches(uploaded.get(userId), roleInfo);
        }
    }

    public void markRoleUploaded(String userId, HashMap<String, String> roleInfo) {
        synchronized (uploaded) {
            // Stores a copy, so later changes to the caller's map do not change what counts as
            // uploaded.
            uploaded.put(userId, new HashMap<String, String>(roleInfo));
        }
    }
}
