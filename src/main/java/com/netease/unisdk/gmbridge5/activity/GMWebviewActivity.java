/*
 * Hosts a full-screen WebView that loads the URL from the launching intent. It keeps a static
 * reference to the live instance for getInstance() and routes back presses through the page
 * history. On destroy it clears that reference, frees the WebView and notifies the registered
 * close listener.
 */
package com.netease.unisdk.gmbridge5.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.unisdk.gmbridge5.GmBridge;
import com.netease.unisdk.gmbridge5.log.NgLog;

/**
 * <p>
 * GM web页面: shows GM_WEBVIEW_URL and tells GmBridge.sWebCloseListener when it closes
 * </p>
 */
public class GMWebviewActivity extends Activity {

    private static final String TAG = "gm_bridge#web";

    private static GMWebviewActivity sInstance;

    private WebView mWebView;

    /**
     * The page on screen, or null.
     */
    public static Activity getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A newer instance replaces an older one here, and onDestroy clears the field only while
        // it still points to itself, so an old page closing late does not wipe out the new one.
        sInstance = this;

        String url = getIntent().getStringExtra("GM_WEBVIEW_URL");
        boolean hasCutout = getIntent().getBooleanExtra("GM_HASCUTOUT", false);
        NgLog.d(TAG, "url : " + url + ", hasCutout : " + hasCutout);

        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        mWebView.setWebViewClient(new WebViewClient());
        // 刘海屏: keep the page out of the cutout
        mWebView.setFitsSystemWindows(hasCutout);
        setContentView(mWebView);
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the activity only once no earlier page is
        // left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (sInstance == this) {
            sInstance = null;
        }
        mWebView.destroy();
        // The listener is called after the WebView is destroyed, on every destroy of this
        // activity.
        if (GmBridge.sWebCloseListener != null) {
            GmBridge.sWebCloseListener.onWebClose();
        }
        super.onDestroy();
    }
}
