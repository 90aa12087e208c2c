/*
 * Bridges a game to a GM web page shown in a separate WebView activity, plus a floating button
 * that shows red marks for pushed messages. Opening a page or requesting menus may need a fresh
 * gen_token. The bridge then records the pending action in mTodoAfterSetGenTokenResponse, shows a
 * loading dialog and calls the game's ITokenRequest. The game answers by passing the response JSON
 * to setGenTokenResponse, which stores it in DataManager and replays the pending action. Work is
 * split between TaskExecutor.executeTask and TaskExecutor.runTaskOnUiThread, and the float window
 * and loading dialog are created lazily inside runTaskOnUiThread tasks.
 */
package com.netease.unisdk.gmbridge5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;

import com.netease.ntunisdk.util.cutout.CutoutUtil;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivityEx;
import com.netease.unisdk.gmbridge5.data.DataManager;
import com.netease.unisdk.gmbridge5.data.I18nManager;
import com.netease.unisdk.gmbridge5.log.NgLog;
import com.netease.unisdk.gmbridge5.task.TaskExecutor;
import com.netease.unisdk.gmbridge5.view.FloatWindow;
import com.netease.unisdk.gmbridge5.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * GM web bridge manager
 * 接口调用管理类
 * </p>
 * */
public class GmBridge {

    /**
     * Values for mTodoAfterSetGenTokenResponse; 0 means no action is pending.
     */
    private static final int SHOW_MENUS_AFTER_SETGENTOKENRESPONSE = 1;
    private static final int OPEN_PAGE_AFTER_SETGENTOKENRESPONSE = 2;

    private static final String TAG = "gm_bridge";

    // 用于WebView的Finish监听
    public static IWebCloseListener sWebCloseListener;

    // 用于缓存页面
    private String mRefer;
    // 浮窗是否需要显示
    private boolean mVisible = true;
    // 处理完setGentokenResponse后需要做的动作, 打开指定页面/显示菜单
    private int mTodoAfterSetGenTokenResponse;
    /* 数据管理 */
    private DataManager mDataManager;
    // Loading界面
    private LoadingDialog mLoadingDialog;
    // 游戏Context
    private Context mContext;

    // 请求gen_token接口
    private ITokenRequest mTokenRequest;

    // 浮窗按钮
    private FloatWindow mFloatWindow;

    /**
     * 构造
     */
    public GmBridge(final Context context) {

        mContext = context;
        // Initialized here before any method below queues tasks; destroy later calls
        // TaskExecutor.shutdown.
        TaskExecutor.init(2, 5, 0);

        // init manager
        mDataManager = new DataManager(context);
    }

    //sdk onresume调用
    public void sdkOnResume() {
        // Shows the window again only if the last setFloatBtnVisible call asked for it; sdkOnPause
        // hides without touching mVisible, so a pause and resume pair restores the earlier state.
        if (mFloatWindow != null && mVisible) {
            mFloatWindow.show();
        }
    }

    //sdk onpause调用
    public void sdkOnPause() {
        if (mFloatWindow != null) {
            mFloatWindow.hide();
        }
    }

    /**
     * 开启调试
     *
     * @param bDebug
     *            开启, 关闭
     */
    public void setDebug(boolean bDebug) {
        NgLog.setDebug(bDebug);
    }

    /**
     * 请求接口回调, sdk需要实现ITokenRequest接口, doRequest请求后, gen_token赋值
     *
     * @param request
     *            游戏实现的请求interface
     */
    public void setTokenRequest(ITokenRequest request) {
        // Must be set before requestMenus, and before openGMPage with a non-http refer that
        // DataManager cannot yet resolve, since both call mTokenRequest.doRequest without a null
        // check.
        mTokenRequest = request;
    }

    /**
     * web页面关闭时的回调
     *
     * @param listener
     *            游戏回调
     */
    public void setWebCloseListener(IWebCloseListener listener) {
        // Stored in a static field, so the listener set last on any GmBridge instance is the one
        // held.
        sWebCloseListener = listener;
    }

    /**
     * 设置角色ID
     *
     * @param roleId
     *            角色ID
     */
    public void setRoleId(String roleId) {
        mDataManager.setRoleId(roleId);
    }

    /**
     * 设置requestMenus请求接口返回
     *
     * @param json
     *            数据
     */
    public void setGenTokenResponse(final String json) {
        // The dialog was shown by requestMenus or openGMPage while waiting for this response, so
        // it is hidden before parsing starts.
        hideLoadingDialog();
        // The pending action is read and then cleared to 0 inside this task, so a later response
        // with nothing pending only stores the data.
        TaskExecutor.executeTask(new Runnable() {

            @Override
            public void run() {
                // parse data
                mDataManager.setGenTokenResponse(json);

                // 执行待处理的动作
                if (OPEN_PAGE_AFTER_SETGENTOKENRESPONSE == mTodoAfterSetGenTokenResponse) {
                    // The response is parsed first so the replayed openGMPage(mRefer) can now
                    // build the whole URL from DataManager; mRefer is the refer of the latest
                    // openGMPage call.
                    TaskExecutor.runTaskOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            openGMPage(mRefer);
                        }
                    });

                } else if (SHOW_MENUS_AFTER_SETGENTOKENRESPONSE == mTodoAfterSetGenTokenResponse) {
                    // mFloatWindow is only created by setFloatBtnVisible, so the menu expands only
                    // if the button has been made visible at least once.
                    if (mFloatWindow != null) {
                        mFloatWindow.showExpandLayout();
                    }
                }
                // 重置状态
                mTodoAfterSetGenTokenResponse = 0;
            }
        });
    }

    /**
     * 打开GM页面
     *
     * @param refer
     *            打开指定页面
     */
    public void openGMPage(final String refer) {

        NgLog.d(TAG, "ntOpenGMPage : " + refer);
        // mContext must be an Activity or the cast throws; the cutout flag is computed once here
        // and passed to whichever path opens the activity.
        final boolean hasCutout = CutoutUtil.hasCutout((Activity) mContext);
        NgLog.d(TAG, "hasCutout : " + hasCutout);

        // Cached so setGenTokenResponse can reopen the same page after a token round trip; each
        // call overwrites it, so the latest refer wins.
        mRefer = refer;

        // http开头的完整URL直接打开
        if (!TextUtils.isEmpty(refer) && refer.startsWith("http")) {

            // Any refer starting with http, including https, is treated as a full URL and bypasses
            // DataManager and the token request.
            gotoGMWebviewActivity(refer, hasCutout);
        }
        // 拼接完整URL后打开
        else {

            // Otherwise DataManager builds the URL from the refer; an empty result means the page
            // opens only after setGenTokenResponse replays this call.
            TaskExecutor.executeTask(new Runnable() {

                @Override
                public void run() {

                    // get whole final url
                    final String url = mDataManager.getWholeUrl(refer);
                    // 获取完整URL失败, 发起genToken请求
                    if (TextUtils.isEmpty(url)) {

                        // gen_token处理完成后, 跳到打开指定页面
                        mTodoAfterSetGenTokenResponse = OPEN_PAGE_AFTER_SETGENTOKENRESPONSE;
                        // The pending action is set before doRequest, so it is already in place if
                        // the response arrives quickly.
                        showLoadingDialog();
                        mTokenRequest.doRequest();

                    }
                    // 获取到, 直接跳转
                    else {

                        TaskExecutor.runTaskOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                gotoGMWebviewActivity(url, hasCutout);
                            }
                        });
                    }
                }
            });
        }
    }

    private void gotoGMWebviewActivity(String wholeUrl, boolean hasCutout) {
        Intent intent;
        int targetSdk = mContext.getApplicationInfo().targetSdkVersion;
        // Picks GMWebviewActivityEx only when the device runs API 26 exactly and the app targets
        // API 27 or higher. For example, a device on 26 with target 28 gets Ex, while a device on
        // 27 or 28 gets GMWebviewActivity whatever the target.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && targetSdk >= Build.VERSION_CODES.O_MR1) {
            intent = new Intent(mContext, GMWebviewActivityEx.class);
        } else {
            intent = new Intent(mContext, GMWebviewActivity.class);
        }
        intent.putExtra("GM_WEBVIEW_URL", wholeUrl);
        intent.putExtra("GM_HASCUTOUT", hasCutout);
        mContext.startActivity(intent);
        // Closes any loading dialog left from a token round trip once the page is launched.
        hideLoadingDialog();
    }

    /**
     * 设置浮窗可见性
     *
     * @param visible
     *            可见
     */
    public void setFloatBtnVisible(final boolean visible) {
        // Recorded at once on the calling thread, so sdkOnResume sees the new choice even before
        // the queued task runs.
        mVisible = visible;
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created on the first call, anchored bottom-left and given this bridge, then kept
                // for all later calls.
                if (mFloatWindow == null) {
                    mFloatWindow = new FloatWindow(mContext, GmBridge.this, Gravity.BOTTOM | Gravity.LEFT);
                }

                if (visible) {
                    mFloatWindow.show();
                } else {
                    mFloatWindow.hide();
                }
            }
        });
    }

    /**
     * 收到GM后台推送
     *
     * @param msg
     *            推送信息
     */
    public void receiveMessage(String msg) {

        // Null or empty input returns early, without making the button visible.
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        // Makes the button visible and, on first use, queues creation of mFloatWindow ahead of the
        // showRed task below.
        setFloatBtnVisible(true);

        try {
            // receive msg
            JSONObject jobj = new JSONObject(msg);
            // Accepts either {"msgs":[{"menu_id":"a"},{"menu_id":"b"}]}, which adds a and b, or a
            // single {"menu_id":"c"}, which adds c; a missing menu_id is passed on as an empty
            // string by optString.
            JSONArray msgArray = jobj.optJSONArray("msgs");
            // is array
            if (msgArray != null) {

                for (int i = 0, len = msgArray.length(); i < len; i++) {

                    // Array items that are not JSON objects are skipped.
                    JSONObject msgItem = msgArray.optJSONObject(i);
                    if (msgItem != null) {
                        mDataManager.addRedIds(msgItem.optString("menu_id"));
                    }
                }
            }
            // not array
            else {

                mDataManager.addRedIds(jobj.optString("menu_id"));
            }

            TaskExecutor.runTaskOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Posted after the setFloatBtnVisible(true) task that creates mFloatWindow,
                    // which this dereferences without a null check.
                    mFloatWindow.showRed(mDataManager.getRedIds());
                }
            });

        } catch (Exception e) {
            // Malformed JSON is only logged; the button stays visible because it was shown before
            // parsing.
            NgLog.e(TAG, "ntReceiveMessage error : " + e.getMessage());
        }
    }

    /**
     * 销毁
     */
    public void destroy() {
        NgLog.d(TAG, "destroy ##");
        hideLoadingDialog();

        // Only the GMWebviewActivity instance is looked up here, and it is finished before the
        // executor is shut down.
        Activity webActivity = GMWebviewActivity.getInstance();
        if (webActivity != null) {
            webActivity.finish();
        }

        TaskExecutor.shutdown();
    }

    /**
     * 获取数据管理对象
     *
     * @return DataManager object
     */
    public DataManager getDataManager() {
        return mDataManager;
    }

    /**
     * 获取浮窗对象
     * @return FloatWindow object
     */
    public FloatWindow getFloatWindow() {
        return mFloatWindow;
    }

    /**
     * 请求菜单
     */
    public void requestMenus() {
        // Same token round trip as openGMPage, but setGenTokenResponse then expands the float
        // window menu instead; an openGMPage call before the response arrives replaces this
        // pending action.
        mTodoAfterSetGenTokenResponse = SHOW_MENUS_AFTER_SETGENTOKENRESPONSE;
        showLoadingDialog();
        mTokenRequest.doRequest();
    }

    private void showLoadingDialog() {
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One dialog is reused across shows until hideLoadingDialog destroys it and clears
                // the field, after which the next show creates a new one.
                if (mLoadingDialog == null) {
                    mLoadingDialog = new LoadingDialog(mContext);
                }
                mLoadingDialog.show();
            }
        });
    }

    private void hideLoadingDialog() {
        // Checked on the UI thread, after any show that showLoadingDialog has already queued.
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null) {
                    mLoadingDialog.destroy();
                    mLoadingDialog = null;
                }
            }
        });
    }

    /**
     * 传入语言
     *
     * @param language
     *            语言
     */
    public void setLanguage(final String language) {
        // The result lands in I18nManager's static state, not in this bridge.
        TaskExecutor.executeTask(new Runnable() {

            @Override
            public void run() {

                I18nManager.loadData(mContext, language);
            }
        });
    }
}
