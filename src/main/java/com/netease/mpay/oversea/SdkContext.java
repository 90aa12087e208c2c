package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.oversea.common.Config;
import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.task.GameInfoTask;
import com.netease.mpay.oversea.task.ServerApiCallback;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.response.ChannelMapResponse;
import com.netease.mpay.oversea.task.modules.response.ChannelResponse;
import com.netease.mpay.oversea.tools.Logging;

import java.util.HashMap;

/**
 * Process-wide state of the SDK: the app, the language, the game config from the server and the
 * per-user channel maps. Every public job runs through runAction, which first makes sure the
 * device is registered and the game config is loaded.
 */
public class SdkContext {

    public interface ErrorCallback {
        void onError(int errcode, String errMsg);
    }

    public enum Action {
        AUTO_LOGIN, LOGIN, CHANNEL_LOGIN, OPEN_USER_CENTER, OPEN_BIND_CENTER, OPEN_SWITCH_CENTER, LOGOUT, PAY, GENERATE_MIGRATE_CODE
    }

    public static abstract class ActionTask implements Runnable {
        public final Action action;

        public ActionTask(Action action) {
            this.action = action;
        }

        @Override
        public abstract void run();
    }

    /**
     * Created eagerly; this one instance holds all SDK state for the process.
     */
    private static final SdkContext INSTANCE = new SdkContext();

    private Context context;
    private String appId;
    private ChannelResponse config;
    private boolean requestSdcardPermission = false;
    private final HashMap<String, ChannelMapResponse> channelMaps = new HashMap<>();

    public static SdkContext getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Activity activity, String appId, MpayConfig.GameLanguage language) {
        // A null activity keeps the context of an earlier init; the application context outlives
        // the activity.
        if (activity != null) {
            this.context = activity.getApplicationContext();
        }
        // Another app id drops the config and channel maps of the previous one; the same id keeps
        // them.
        if (this.appId == null || !this.appId.equals(appId)) {
            this.config = null;
            this.channelMaps.clear();
        }
        this.appId = appId;
        setLanguage(language);
    }

    /**
     * Loads the game config (registering the device first when it has no id), then runs the task
     * on the UI thread. A failure reaches the error callback with -1 and the server's reason.
     */
    public void runAction(final Activity activity, final String appId, final ErrorCallback callback, final ActionTask task) {
        // The callback gets -1 here too, before any request, so it must not be null.
        if (activity == null || activity.isFinishing()) {
            callback.onError(-1, "activity is null or finishing");
            return;
        }
        Logging.log("runAction:" + task.action.name());
        // Read once; a non-null config is passed on as the cached one.
        final ChannelResponse cached = config;
        new GameInfoTask(activity, appId, cached != null, cached, new ServerApiCallback<ChannelResponse>() {
            @Override
            public void onSuccess(ChannelResponse data) {
                synchronized (SdkContext.this) {
                    // Set under the lock, because init and getConfig reset and read it there.
                    config = data;
                }
                // The task runs on the UI thread, and only after the config has arrived.
                activity.runOnUiThread(task);
            }

            @Override
            public void onFailure(int code, ApiError error) {
                Logging.log("runAction failed:" + code);
                // A null error gives a null message.
                callback.onError(-1, error == null ? null : error.reason);
            }
        }).execute();
    }

    /**
     * The game config last loaded, or the defaults until one was loaded.
     */
    public synchronized ChannelResponse getConfig() {
        if (config == null) {
            // A new default object on each call, never stored, so a later load still replaces it.
            return new ChannelResponse();
        }
        return config;
    }

    public String getAppId() {
        return appId;
    }

    public void setLanguage(MpayConfig.GameLanguage language) {
        Config.language = language;
    }

    public boolean shouldRequestSdcardPermission() {
        return requestSdcardPermission;
    }

    public void setRequestSdcardPermission(boolean request) {
        this.requestSdcardPermission = request;
    }

    /**
     * The user was logged out by the server: the stored login and the session cache go.
     */
    public void logout() {
        // Before init there is no context or app id; then only the session cache is cleared.
        if (context != null && appId != null) {
            new AccountManager(context, appId).getLoginStore().logout();
        }
        clearSession();
    }

    public synchronized void clearSession() {
        channelMaps.clear();
    }

    public synchronized void setChannelMap(String userId, ChannelMapResponse channelMap) {
        channelMaps.put(userId, channelMap);
    }

    public synchronized ChannelMapResponse getChannelMap(String userId) {
        return channelMaps.get(userId);
    }
}
