package com.netease.unisdk.gmbridge5.activity;

/**
 * The same GM page for Android 8.0 (API 26) with targetSdk 27 or higher, where a translucent
 * activity may not fix its orientation; its manifest entry leaves the orientation out.
 */
public class GMWebviewActivityEx extends GMWebviewActivity {
}
