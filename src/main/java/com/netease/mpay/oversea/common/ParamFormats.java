package com.netease.mpay.oversea.common;

/**
 * How values are written into request parameters.
 */
public class ParamFormats {
    public static class DebugModeFormatter {
        public static String format(boolean debug) {
            // Request parameters carry the flag as a digit, not as true or false.
            return debug ? "1" : "0";
        }
    }
}
