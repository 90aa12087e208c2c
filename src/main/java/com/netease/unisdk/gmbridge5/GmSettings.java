package com.netease.unisdk.gmbridge5;

/**
 * GM设置类
 */
public class GmSettings {
    /** 版本号 */
    public static final String VERSION = "4.9.0";

    /** 屏幕方向 */
    public static int ORIENTATION = 0;
}
