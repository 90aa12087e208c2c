/*
 * Two string constants used as host type tags.
 */
package com.netease.mpay.oversea.constants;

public class HostTypes {
    public static final String PRIMARY = "primary";
    public static final String REMOVABLE = "removable";
}
