/*
 * GMWebviewActivity calls this from onDestroy through GmBridge.sWebCloseListener.
 */
package com.netease.unisdk.gmbridge5;

/**
 * web页面关闭时的回调
 */
public interface IWebCloseListener {

    void onWebClose();
}
