/*
 * Maps each login type to a channel value string and remembers the last channel reported. Each
 * setChannel call adds or replaces one mapping and overwrites lastChannel. hasChannel and
 * getChannelValue answer lookups for a single login type and tolerate a null map.
 */
package com.netease.mpay.oversea.task.modules.response;

import android.support.annotation.Nullable;

import com.netease.mpay.oversea.data.model.LoginType;

import java.util.HashMap;

/**
 * 渠道id:渠道匹配信息
 */
public class ChannelMapResponse extends Response {

    public static class ChannelValue {
        public String value;

        public ChannelValue(String value) {
            this.value = value;
        }
    }

    public String lastChannel;
    public HashMap<LoginType, ChannelValue> channels;

    public ChannelMapResponse() {
        channels = new HashMap<LoginType, ChannelValue>();
    }

    public void setChannel(LoginType channel, String lastChannel,
                           ChannelValue value) {
        // The map is rebuilt here because channels is a public field and may have been set to null
        // from outside.
        if (channels == null) {
            channels = new HashMap<LoginType, ChannelMapResponse.ChannelValue>();
        }
        channels.put(channel, value);
        this.lastChannel = lastChannel;
    }

    public boolean hasChannel(LoginType channel) {
        return channels != null && channels.get(channel) != null;
    }

    @Nullable
    public String getChannelValue(LoginType channel) {
        // Returns null when the login type is absent, when it maps to a null ChannelValue, or when
        // that holder's value is null.
        ChannelValue value = channels != null ? channels.get(channel)
                : null;
        return value != null ? value.value : null;
    }

}
