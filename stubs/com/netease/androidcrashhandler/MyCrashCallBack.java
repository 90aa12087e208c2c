/* Replacement for the crash reporter's callback: run at crash time, before the report is sent. */
package com.netease.androidcrashhandler;

public interface MyCrashCallBack {
    void crashCallBack();
}
