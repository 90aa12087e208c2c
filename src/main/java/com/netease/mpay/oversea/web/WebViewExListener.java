/*
 * Callbacks that a web view wrapper sends out. Page-load events cover start, finish, progress,
 * title and errors. Requests from the page's script side cover closing, alerts, toasts, the
 * clipboard, screenshots, the SDK token and login or verify results, which arrive as raw JSON
 * strings. shouldOverrideUrlLoading returns whether the listener takes over a URL.
 */
package com.netease.mpay.oversea.web;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * What a WebViewEx reports: page events and the calls of the page's JS bridge.
 */
public interface WebViewExListener {
    void alert(String message);

    void closeWindow();

    void getSDKToken();

    void onError(int code, String message);

    void onPageFinished(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onProgress(int newProgress);

    void onReady();

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onReceivedTitle(WebView view, String title);

    void onUserLogin(String json);

    void onVerify(String json);

    void saveToClipboard(String text);

    void screenShot();

    boolean shouldOverrideUrlLoading(WebView view, String url);

    void toast(String message);
}
