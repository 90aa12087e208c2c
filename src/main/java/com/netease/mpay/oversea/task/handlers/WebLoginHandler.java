/*
 * Runs a login inside an in-app web page rather than a provider SDK. Its session reports success
 * at once with nulls, and shouldConnectApi is false. readLoginParams needs a WebLoginTask with a
 * non-empty accountName. startTask then clears cookies, adds the web layout to the activity,
 * registers this handler as the WebViewEx listener, and loads a URL built from that accountName,
 * the device id and any existing user id. From then on the page drives the flow through listener
 * callbacks: onUserLogin parses and stores the login, onError turns server codes into error,
 * failure or coded results, and onVerify hands data to a pending verify callback. The container
 * and webView fields are shared, and clearWebView tears them down before onUserLogin, onError and
 * showLoginError report.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.common.AppInfo;
import com.netease.mpay.oversea.common.Config;
import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.model.DeviceInfo;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.storage.DeviceInfoStore;
import com.netease.mpay.oversea.login.LoginCallback;
import com.netease.mpay.oversea.task.LoginErrorException;
import com.netease.mpay.oversea.task.modules.AlertType;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.request.LoginRequest;
import com.netease.mpay.oversea.task.modules.request.QueryRequest;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;
import com.netease.mpay.oversea.tools.ClickableTextViewUtils;
import com.netease.mpay.oversea.tools.Logging;
import com.netease.mpay.oversea.tools.Utils;
import com.netease.mpay.oversea.web.WebViewEx;
import com.netease.mpay.oversea.web.WebViewExListener;
import com.netease.mpay.oversea.widget.TitleBarView;
import com.netease.mpay.oversea.widget.WidgetHelper;
import com.netease.mpay.oversea.widget.ErrorDialogHelper;

import java.io.File;
import java.io.FileOutputStream;

public class WebLoginHandler extends LoginHandler implements WebViewExListener {
    protected ProgressBar progressBar;
    protected WebViewEx webView;
    /**
     * Root of the added web layout; while it is non-null the layout is still attached, and
     * clearWebView uses it as its guard.
     */
    private View container;
    /**
     * Set only when the landscape resource flag is true, and detached in onDestroy.
     */
    protected LayoutHeightFixer orientationHelper;

    public WebLoginHandler(Activity activity) {
        // Starts as UNKNOWN with an empty name; onUserLogin then takes the first platform the
        // server lists, because UNKNOWN is not among them.
        super(activity, LoginType.UNKNOWN, "");
    }

    public WebLoginHandler(Activity activity, LoginType loginType, String name) {
        super(activity, loginType, name);
    }

    /**
     * Draws the web view into an RGB_565 bitmap and writes it as a JPEG at quality 70 into
     * DCIM/Camera, named after the app name and a date string. Every early return or exception
     * leaves success false and path null.
     */
    private ScreenshotResult saveScreenshot(WebView view) {
        ScreenshotResult result = new ScreenshotResult();
        if (activity == null || activity.isFinishing()) {
            return result;
        }
        if (!Utils.isSdCardReady(activity)) {
            return result;
        }
        File storagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // The directory must already exist or be creatable; otherwise nothing is drawn.
        if (storagePath == null || !(storagePath.exists() || storagePath.mkdirs())) {
            return result;
        }
        // The bitmap takes the view's current width and height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        try {
            String title = AppInfo.getInstance(activity).getAppName() + "_" + Utils.getDateString() + ".jpg";
            title = sanitizeFileName(title);
            File imageFile = new File(storagePath, title);
            Logging.log("screenshot:" + imageFile.getName());
            FileOutputStream fos = new FileOutputStream(imageFile);
            // The stream is closed even if compression throws; that exception then reaches the
            // outer catch and marks the result failed.
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            } finally {
                fos.close();
            }
            String file = imageFile.getAbsolutePath();
            // The media scanner broadcast makes the new file show up in gallery apps.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + file));
            activity.sendBroadcast(mediaScanIntent);
            result.success = true;
            result.path = file;
        } catch (Exception e) {
            result.success = false;
            result.path = null;
        } finally {
            // Recycled in every outcome once created, since after this point only the file on disk
            // is used.
            if (bitmap != null)
                bitmap.recycle();
        }
        return result;
    }

    @NonNull
    private String sanitizeFileName(String title) {
        if (title == null) {
            title = System.currentTimeMillis() + "";
        } else {
            if (title.contains("/")) {
                title = title.replace("/", "_");
            }
            if (title.contains(" ")) {
                title = title.replace(" ", "_");
            }
        }
        return title;
    }

    /**
     * Passes the task under the "data" extra, which readLoginParams reads back once the web
     * activity starts.
     */
    public static void startWebView(Activity activity, LoginTasks.WebLoginTask params) {
        Intent intent = new Intent();
        intent.putExtra("data", params);
        MpayUserCenterActivity.launchWebView(activity, intent);
    }

    /**
     * Removes the web layout, then reports ERR_DEFAULT with the generic user-centre error shown as
     * a toast.
     */
    private void showLoginError() {
        clearWebView();
        resultHandler.onErrorWithCode(ApiError.ERR_DEFAULT,
                new ApiError(ApiError.ERR_DEFAULT,
                        activity.getString(R.string.netease_mpay_oversea__user_center_login_error),
                        AlertType.TOAST, null, null, null));
    }

    private static class ScreenshotResult {
        boolean success;
        String path;
    }

    /**
     * Adds the web layout over the activity content, wires the title bar's close button to
     * cancelLogin, and registers this handler with the web view together with the API url and the
     * JS bridge whitelist. Returns false, after reporting a login error, when the layout contains
     * no web view.
     */
    private boolean initWebView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.netease_mpay_oversea__web, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(layout, params);
        container = activity.findViewById(R.id.netease_mpay_oversea__web_layout);
        if (activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape)) {
            orientationHelper = LayoutHeightFixer.attach(activity);
        }

        progressBar = (ProgressBar) activity.findViewById(R.id.netease_mpay_oversea__webview_progress);
        TitleBarView titleBar = (TitleBarView) activity.findViewById(R.id.netease_mpay_oversea__title_bar);
        titleBar.setReturnStyle(TitleBarView.ReturnStyle.CLOSE);
        titleBar.setTitle(new WidgetHelper.ViewClickListener() {
            @Override
            protected void onViewClick(View view) {
                cancelLogin();
            }
        }, "");
        webView = (WebViewEx) activity.findViewById(R.id.netease_mpay_oversea__webview);
        boolean ret = true;
        if (webView != null) {
            boolean landscape = activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape);
            webView.regist(activity,
                    new com.netease.mpay.oversea.web.Config(landscape, "a1.21.1", Config.getApiUrl()),
                    SdkContext.getInstance().getConfig().jsBridgeWhitelist, this);
            webView.requestFocus();
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        } else {
            showLoginError();
            ret = false;
        }
        return ret;
    }

    /**
     * Sends a cancel to the task's verify callback, if it has one; used on failed parameter
     * reading, cancel, close and destroy, so a waiting verify caller learns that the flow ended.
     */
    private void notifyCallback() {
        if (params instanceof LoginTasks.AccountCallbackTask) {
            LoginTasks.AccountCallbackTask account = (LoginTasks.AccountCallbackTask) params;
            VerifyHandler.Callback callback = account.takeCallback();
            if (callback != null) {
                callback.cancel();
            }
        }
    }

    @Override
    protected com.netease.mpay.oversea.login.LoginSession createSession() {
        // The base flow needs a session; this one does nothing on logout and reports success at
        // once with null values, with no provider step.
        return new com.netease.mpay.oversea.login.LoginSession() {
            @Override
            public void logout() {

            }

            @Override
            public void login(Activity activity, ActivityHandler handler, boolean isRetrying, LoginCallback callback) {
                callback.onSuccess(null, null);
            }
        };
    }

    @Override
    protected ApiError createError(com.netease.mpay.oversea.login.LoginError error) {
        // Every error built here is an empty ApiError; the cancel paths pass ERR_CANCEL alongside
        // it as the code.
        return new ApiError();
    }

    /**
     * Feeds the stored device id, the existing account's user id (null without one) and the given
     * url into QueryRequest to build the user-centre address.
     */
    protected String buildUrl(@NonNull String url) {
        String userId = existingAccount != null ? existingAccount.userId : null;
        DeviceInfo deviceInfo = new AccountManager(activity, params.loginKey).getDeviceStore().getDeviceInfo();
        return QueryRequest.OriginUserUrlRequest.buildOriginUserUrl(activity, params.loginKey, deviceInfo.deviceId, userId, url);
    }

    @Override
    protected void startTask(String lastAccount, String lastPass) {
        // Cookies are cleared before the page loads, so cookies from an earlier web session do not
        // carry over.
        clearCookies();
        if (initWebView()) {
            // accountName is used as the url to open; readLoginParams has already turned away an
            // empty one.
            webView.loadUrl(buildUrl(((LoginTasks.WebLoginTask) params).accountName));
        }
    }

    @Override
    protected boolean readLoginParams(Intent intent) {
        try {
            // A failed read or cast is only logged; the null or empty check below then closes the
            // view.
            params = (LoginTasks.WebLoginTask) intent.getSerializableExtra("data");
        } catch (Exception e) {
            Logging.logStackTrace(e);
        }
        // A missing or unreadable task, or an empty accountName, closes the view.
        if (params == null || TextUtils.isEmpty(((LoginTasks.WebLoginTask) params).accountName)) {
            notifyCallback();
            dispatcher.dispatchResult(new LoginResultDispatcher.CloseViewResult(), params == null ? null : params.getCallback());
            return false;
        }
        return true;
    }

    /**
     * Runs from the close button and from back on the first page: it cancels any verify callback
     * and reports ERR_CANCEL.
     */
    protected void cancelLogin() {
        notifyCallback();
        resultHandler.onErrorWithCode(ApiError.ERR_CANCEL,
                createError(new com.netease.mpay.oversea.login.LoginError(com.netease.mpay.oversea.login.LoginError.ErrorType.LOGIN_CANCEL)));
    }

    @Override
    public final void alert(String message) {
        ErrorDialogHelper.Builder.create(activity,
                message,
                activity.getString(R.string.netease_mpay_oversea__confirm_sure),
                null).show();
    }

    @Override
    protected void showLoading() {

    }

    /**
     * A close request from the page is handled exactly like a user cancel.
     */
    @Override
    public void closeWindow() {
        notifyCallback();
        resultHandler.onErrorWithCode(ApiError.ERR_CANCEL,
                createError(new com.netease.mpay.oversea.login.LoginError(com.netease.mpay.oversea.login.LoginError.ErrorType.LOGIN_CANCEL)));
    }

    @Override
    protected void hideLoading() {

    }

    @Override
    protected boolean shouldConnectApi() {
        return false;
    }

    @Override
    public void getSDKToken() {
        // Without a stored token an empty string is sent, so the page still gets a setSdkToken
        // call.
        String sdkToken = "";
        if (existingAccount != null && !TextUtils.isEmpty(existingAccount.token)) {
            sdkToken = existingAccount.token;
        }
        StringBuilder builder = new StringBuilder("javascript:NMOJSBridge.Common.setSdkToken(\"").append(sdkToken).append("\");");
        Logging.log("QA", "getSDKToken:" + builder.toString());
        if (webView != null) {
            webView.loadUrl(builder.toString());
        } else {
            showLoginError();
        }
    }

    /**
     * Safe to call more than once because container is cleared.
     */
    protected final void clearWebView() {
        // container guards the whole teardown; the web view is destroyed before its layout is
        // removed from the parent.
        if (container != null) {
            if (webView != null) {
                webView.destroy();
            }
            webView = null;
            ((ViewGroup) container.getParent()).removeView(container);
            container = null;
        }
    }

    protected void clearCookies() {
        try {

            // From API 21 the CookieManager calls run with null callbacks and are flushed to
            // storage; older releases need a CookieSyncManager instance before removing cookies
            // and a sync afterwards. Any exception is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().removeSessionCookies(null);
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.createInstance(activity);
                CookieManager.getInstance().removeAllCookie();
                CookieManager.getInstance().removeSessionCookie();
                CookieSyncManager.createInstance(activity).sync();
            }
        } catch (Exception e) {
            Logging.logStackTrace(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request code 12 go to the dispatcher together with the task's callback.
        if (12 == requestCode) {
            dispatcher.handleResultIntent(data, params.getCallback());
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back goes through the page history first and cancels the login only on the first page;
        // returning true consumes the event in both cases.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            cancelLogin();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Detaches the height fixer and cancels any verify callback; here the web view is
        // destroyed directly and its layout is not removed.
        super.onDestroy();
        if (orientationHelper != null) {
            orientationHelper.detach();
        }
        notifyCallback();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onError(int code, String message) {
        Logging.log("QA", "onError:\ncode:" + code + "\nmessage:" + message);
        clearWebView();
        // An empty message falls back to the generic user-centre error text.
        if (TextUtils.isEmpty(message)) {
            message = activity.getString(R.string.netease_mpay_oversea__user_center_login_error);
        }
        ApiError apiError = new ApiError(LoginErrorException.mapErrorCode(code), message);
        // Relogin codes clear and save the existing account's stored token, so the next attempt
        // cannot reuse it, then report onError; user-state codes report onFailure; all other codes
        // report the mapped code.
        if (LoginErrorException.isRelogin(code)) {
            if (existingAccount != null) {
                existingAccount.token = null;
                AccountManager accountManager = new AccountManager(activity, params.loginKey);
                accountManager.getLoginStore().saveLogin(existingAccount);
            }
            resultHandler.onError(apiError);
        } else if (LoginErrorException.isUserStateError(code)) {
            resultHandler.onFailure(apiError);
        } else {
            resultHandler.onErrorWithCode(LoginErrorException.mapErrorCode(code), apiError);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onProgress(int newProgress) {
        Logging.log("QA", "onProgress " + newProgress);
        if (progressBar != null) {
            // At 80 percent or more the bar is hidden; below that it is shown again if hidden and
            // then updated, so a later load brings it back.
            if (newProgress >= 80) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        }
    }

    @Override
    public final void onReady() {
        Logging.log("QA", "onReady");
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (!activity.isFinishing() && !TextUtils.isEmpty(failingUrl) && !failingUrl.startsWith(Config.CANCEL_URL_PREFIX)) {
            // failed loads are not handled here
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        Logging.log("QA", "onReceivedTitle:" + title);
        TitleBarView titleBar = (TitleBarView) activity.findViewById(R.id.netease_mpay_oversea__title_bar);
        titleBar.setTitle(WidgetHelper.createTitle(title));
    }

    @Override
    public void onUserLogin(String json) {
        Logging.log("QA", "onUserLogin:" + json);
        clearWebView();
        ProviderInfo info = LoginRequest.parseLoginResponse(json);
        DeviceInfoStore deviceInfoStore = DeviceInfoStore.getInstance(activity, params.loginKey);
        DeviceInfo deviceInfo = deviceInfoStore.getDeviceInfo();
        // A null parse result reports the generic error as a toast, and nothing is saved.
        if (info == null) {
            resultHandler.onErrorWithCode(ApiError.ERR_DEFAULT, new ApiError(ApiError.ERR_DEFAULT,
                    activity.getString(R.string.netease_mpay_oversea__user_center_login_error),
                    AlertType.TOAST, null, null, null));
        } else {
            LoginType loginType = this.loginType;
            // When the server lists platforms and this handler's type is not among them, the first
            // one listed is used, e.g. UNKNOWN with platforms [GUEST] becomes GUEST and sets guest
            // to true.
            if (info.platforms != null && !info.platforms.isEmpty() && !info.platforms.contains(loginType)) {
                loginType = info.platforms.get(0);
            }

            // A missing or UNKNOWN platform in the response is filled in with that resolved type.
            if (info.platform == null || info.platform == LoginType.UNKNOWN) {
                info.platform = loginType;
            }
            boolean guest = LoginType.GUEST == loginType;
            LoginInfo loginInfo = new LoginInfo.Builder(info.name, info.secret, info.clientId, info.appId, loginType,
                    info.notice, info.platforms).from(existingAccount)
                    .setTaskType(params.loginType)
                    .build();
            // On a retry the login is only reported and not written to the login store.
            if (!retrying)
                new AccountManager(activity, params.loginKey).getLoginStore().saveLogin(loginInfo);
            // The platform reported to resultHandler is the type on the built loginInfo.
            info.platform = loginInfo.loginType;
            resultHandler.onSuccess(deviceInfo.deviceId, info, guest);
        }
    }

    @Override
    public void onVerify(String json) {
        // Only tasks that carry a verify callback react: the json goes to the callback if one is
        // still held, and the activity finishes either way.
        if (params instanceof LoginTasks.AccountCallbackTask) {
            LoginTasks.AccountCallbackTask account = (LoginTasks.AccountCallbackTask) params;
            VerifyHandler.Callback callback = account.takeCallback();
            if (callback != null) {
                callback.verify(json);
            }
            activity.finish();
        }
    }

    @Override
    public void saveToClipboard(String text) {
        boolean success = ClickableTextViewUtils.copy(activity, text);
        // Tells the page through the JS bridge whether the copy succeeded, as true or false.
        StringBuilder builder = new StringBuilder("javascript:NMOJSBridgeCommon.prototype.setCopyStatus(")
                .append(success).append(");");
        webView.loadUrl(builder.toString());
    }

    @Override
    public void screenShot() {
        ScreenshotResult result = saveScreenshot(webView);
        Logging.log("QA", "screenshot:" + result.success + ",path = " + result.path);
        // The page gets the success flag and the path; a failed save passes false and no usable
        // path.
        StringBuilder builder = new StringBuilder("javascript:NMOJSBridgeCommon.prototype.setSavedStatus(").append(result.success)
                .append(", \"").append(result.path).append("\");");
        if (webView != null) {
            webView.loadUrl(builder.toString());
        } else {
            showLoginError();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            // A url that starts with a whitelisted scheme is handed to another app through
            // ACTION_VIEW instead of loading in the web view; if starting that activity throws,
            // false lets the web view load it itself.
            for (String scheme : SdkContext.getInstance().getConfig().schemeWhitelist) {
                if (url.startsWith(scheme)) {
                    Logging.log("jump to " + scheme);
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final void toast(String message) {
        // toast and alert are final, so subclasses keep the same way of showing page messages.
        ErrorDialogHelper.showToast(activity, message).show();
    }
}
