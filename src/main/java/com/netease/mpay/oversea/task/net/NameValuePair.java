package com.netease.mpay.oversea.task.net;

/**
 * One request parameter: a name and its value.
 */
public interface NameValuePair {
    String getName();

    /**
     * May return null; encodeQs then writes "name=" with nothing after it.
     */
    String getValue();
}
