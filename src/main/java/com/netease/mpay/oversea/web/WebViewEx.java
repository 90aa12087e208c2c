/*
 * Sets up a WebView for SDK pages and relays its page events and JavaScript calls to one listener.
 * regist configures JavaScript, DOM storage, the user agent, both clients and the JS bridge. Page
 * callbacks go straight to the listener, while bridge calls are moved to the UI thread and
 * delivered only if the page shown at that moment passes the host whitelist. activity, whitelist
 * and listener are shared by both paths and stay unset until regist runs.
 */
package com.netease.mpay.oversea.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

/**
 * WebView of the SDK pages. Pages whose host is in the bridge whitelist (or any page when the list
 * is empty) reach the listener through the JS object "NMOJSBridgeNative".
 */
public class WebViewEx extends WebView {
    /**
     * Used only to post bridge calls to the UI thread; set by regist.
     */
    private Activity activity;
    /**
     * Hosts are matched exactly, so a subdomain must be listed on its own.
     */
    private List<String> whitelist;
    private WebViewExListener listener;

    public WebViewEx(Context context) {
        super(context);
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before any page loads, since the clients and the bridge object exist only after it.
     * The user agent gets " mpay_oversea/<version>" plus " landscape" or " portrait" appended, and
     * calling regist again appends that suffix a second time. The listener must not be null,
     * because the page callbacks below call it without a check.
     */
    public void regist(Activity activity, Config config, List<String> whitelist, WebViewExListener listener) {
        this.activity = activity;
        this.whitelist = whitelist;
        this.listener = listener;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(settings.getUserAgentString() + " mpay_oversea/" + config.sdkVersion
                + (config.landscape ? " landscape" : " portrait"));
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning the listener's answer means true stops the WebView from loading the
                // URL itself.
                return WebViewEx.this.listener.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                WebViewEx.this.listener.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebViewEx.this.listener.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                WebViewEx.this.listener.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                WebViewEx.this.listener.onProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                WebViewEx.this.listener.onReceivedTitle(view, title);
            }
        });
        // The page's script reaches the bridge as the global object NMOJSBridgeNative, so that
        // name must match what the pages call.
        addJavascriptInterface(new Bridge(), "NMOJSBridgeNative");
    }

    private boolean trusted() {
        if (whitelist == null || whitelist.isEmpty()) {
            return true;
        }
        String url = getUrl();
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && whitelist.contains(host);
    }

    /**
     * Bridge methods run on a WebView background thread, so the call is posted to the UI thread,
     * where getUrl may be read. The check uses the page shown when the post runs, and a failed
     * check or a null listener drops the call silently.
     */
    private void deliver(final Runnable call) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null && trusted()) {
                    call.run();
                }
            }
        });
    }

    /**
     * Each method only wraps its arguments in a Runnable and hands it to deliver, so no listener
     * code runs on the bridge thread.
     */
    private class Bridge {
        @JavascriptInterface
        public void onReady() {
            deliver(new Runnable() {
                public void run() {
                    listener.onReady();
                }
            });
        }

        @JavascriptInterface
        public void onUserLogin(final String json) {
            deliver(new Runnable() {
                public void run() {
                    listener.onUserLogin(json);
                }
            });
        }

        @JavascriptInterface
        public void onVerify(final String json) {
            deliver(new Runnable() {
                public void run() {
                    listener.onVerify(json);
                }
            });
        }

        @JavascriptInterface
        public void onError(final int code, final String message) {
            deliver(new Runnable() {
                public void run() {
                    listener.onError(code, message);
                }
            });
        }

        @JavascriptInterface
        public void getSDKToken() {
            deliver(new Runnable() {
                public void run() {
                    listener.getSDKToken();
                }
            });
        }

        @JavascriptInterface
        public void closeWindow() {
            deliver(new Runnable() {
                public void run() {
                    listener.closeWindow();
                }
            });
        }

        @JavascriptInterface
        public void alert(final String message) {
            deliver(new Runnable() {
                public void run() {
                    listener.alert(message);
                }
            });
        }

        @JavascriptInterface
        public void toast(final String message) {
            deliver(new Runnable() {
                public void run() {
                    listener.toast(message);
                }
            });
        }

        @JavascriptInterface
        public void saveToClipboard(final String text) {
            deliver(new Runnable() {
                public void run() {
                    listener.saveToClipboard(text);
                }
            });
        }

        @JavascriptInterface
        public void screenShot() {
            deliver(new Runnable() {
                public void run() {
                    listener.screenShot();
                }
            });
        }
    }
}
