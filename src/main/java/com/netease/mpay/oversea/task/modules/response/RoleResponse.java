package com.netease.mpay.oversea.task.modules.response;

import java.util.HashMap;
import java.util.Map;

/**
 * The role the server holds for the user.
 */
public class RoleResponse extends Response {
    public Map<String, String> roleInfo;

    /**
     * Keeps the given map itself, so later changes to that map show here.
     */
    public RoleResponse(HashMap<String, String> roleInfo) {
        this.roleInfo = roleInfo;
    }
}
