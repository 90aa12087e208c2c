/*
 * Holds a channel's name, code and supported login platforms, set once in the constructor and read
 * back through getters; the platform list is stored and returned as the same reference.
 */
package com.netease.mpay.oversea.task.modules.response;

import com.netease.mpay.oversea.data.model.LoginType;

import java.util.ArrayList;

public class ChannelInfo extends Response {
    private ArrayList<LoginType> platforms;
    private String code;
    private String name;

    /**
     * Arguments come as name, then code. Both are Strings, so swapping them still compiles and
     * goes unnoticed.
     */
    public ChannelInfo(String name, String code,
                       ArrayList<LoginType> platforms) {
        this.platforms = platforms;
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public ArrayList<LoginType> getPlatforms() {
        return platforms;
    }

    public String getCode() {
        return code;
    }
}
