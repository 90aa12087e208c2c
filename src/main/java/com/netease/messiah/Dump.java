/*
 * Sets up crash reporting for the game and lets native code send extra reports through it.
 * initialize reads the project ID, app key, engine version and upload URL from native code using
 * the asset manager. It then configures the crash handler's default post entity, starts the
 * handler and sets isInitialized. Every public report or set method returns at once until that
 * flag is set. Once it is set, each hands a Runnable to the activity's UI thread; the Runnable
 * adds parameters or a text file to a post entity and sends it. getDeviceInfo and
 * getDeviceInfoDict check the same flag before reading device details.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.DeviceInfo;
import com.netease.androidcrashhandler.MyCrashCallBack;
import com.netease.androidcrashhandler.MyNetworkUtils;
import com.netease.androidcrashhandler.MyPostEntity;

import java.util.Map;

public class Dump {
    static {
        System.loadLibrary("fmodex");
        System.loadLibrary("fmodevent");
        System.loadLibrary("Game");
    }

    public Dump(Activity activity) {
        m_activity = activity;
    }

    private final String TAG = "Messiah Dump";
    public static Dump instance = null;
    /**
     * Static gate checked by every report method; it is set only at the end of the crash-handler
     * branch of initialize.
     */
    public static boolean isInitialized = false;
    private Activity m_activity;

    public static Dump getInstance() {
        Log.d("Messiah Dump", "getInstance");
        if (instance == null) {
            Log.d("Messiah Dump", "instance is null");
        }
        return instance;
    }

    public void initialize() {
        instance = this;
        AssetManager assetMgr = m_activity.getAssets();
        String projectID = NativeGetProjectId(assetMgr);
        String appKey = NativeGetAppKey(assetMgr);
        String engineVersion = NativeGetEngineVersion(assetMgr);

        // When all three values are empty, no crash handling is set up and isInitialized stays
        // false, so every report method does nothing. NativeRegisterClass still runs on this
        // branch.
        if (projectID.equals("") && appKey.equals("") && engineVersion.equals("")) {
            // 不使用DUMP
            NativeRegisterClass();
            return;
        }

        AndroidCrashHandler handler = AndroidCrashHandler.getInstance();
        MyPostEntity post = handler.getNetworkUtils().getDefaultPostEntity();

        // At crash time the callback fetches the script stack from native code. It attaches that
        // stack to the default post entity as a text file named from the crash identity plus
        // ".stack".
        handler.setCallBack(new MyCrashCallBack() {
            @Override
            public void crashCallBack() {
                Log.d(TAG, "on crash callback");
                String identity = AndroidCrashHandler.getInstance().getCrashIdentity();
                String scriptTraceback = NativeGetScriptStack();
                AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity().setFile(scriptTraceback, identity + ".stack", "text/plain");
            }
        });

        String uploadUrl = NativeGetUploadUrl(assetMgr);

        Log.d(TAG, projectID);
        Log.d(TAG, engineVersion);
        Log.d(TAG, uploadUrl);

        // An empty upload URL leaves the post entity's default URL in place.
        if (!uploadUrl.equals("")) {
            post.setURL(uploadUrl);
        }
        post.setParam("project", projectID);
        post.setParam("appkey", appKey);
        handler.setEngineVersion(engineVersion);

        // A failed start is only logged; isInitialized is still set and the class is still
        // registered, so later report calls are dispatched anyway.
        try {
            handler.startCrashHandle(m_activity);
        } catch (Exception e) {
            Log.d(TAG, "fail to start crash hunter");
        }
        isInitialized = true;
        NativeRegisterClass();
    }

    /**
     * Unlike the report runnables, this one changes the default post entity itself rather than a
     * new entity built from it.
     */
    public class EntityParamRunnable implements Runnable {
        String _key;
        String _param;

        public EntityParamRunnable(String key, String param) {
            _key = key;
            _param = param;
        }

        @Override
        public void run() {
            Log.d(TAG, "setEntityParam");
            AndroidCrashHandler handler = AndroidCrashHandler.getInstance();
            MyNetworkUtils networkUtils = handler.getNetworkUtils();
            MyPostEntity entity = networkUtils.getDefaultPostEntity();
            entity.setParam(_key, _param);
        }
    }

    public void setEntityParam(String key, String param) {
        if (!isInitialized) {
            return;
        }
        // Work on the crash handler is moved onto the UI thread through runOnUiThread; the caller
        // returns before the parameter is set.
        m_activity.runOnUiThread(new EntityParamRunnable(key, param));
    }


    public class PostScriptErrorRunnable implements Runnable {
        String _filename;
        String _traceback;

        public PostScriptErrorRunnable(String fileName, String traceback) {
            _filename = fileName;
            _traceback = traceback;
        }

        @Override
        public void run() {
            Log.d(TAG, "postScriptError");
            AndroidCrashHandler handler = AndroidCrashHandler.getInstance();
            MyNetworkUtils networkUtils = handler.getNetworkUtils();
            // The file goes on a new entity built from the default one, not on the default entity
            // itself; for example, fileName "main" gives "main.script".
            MyPostEntity entity = new MyPostEntity(networkUtils.getDefaultPostEntity());
            entity.setFile(_traceback, _filename + ".script", "text/plain");
            networkUtils.postScriptError(entity);
        }
    }

    public void postScriptError(String fileName, String traceback) {
        if (!isInitialized) {
            return;
        }
        m_activity.runOnUiThread(new PostScriptErrorRunnable(fileName, traceback));
    }


    public class PostScriptErrorWithIdentifierRunnable implements Runnable {
        String _traceback;
        String _identifier;

        public PostScriptErrorWithIdentifierRunnable(String identifier, String traceback) {
            _traceback = traceback;
            _identifier = identifier;
        }

        @Override
        public void run() {
            Log.d(TAG, "postScriptErrorWithIdentifier");
            AndroidCrashHandler handler = AndroidCrashHandler.getInstance();
            MyNetworkUtils networkUtils = handler.getNetworkUtils();
            MyPostEntity entity = new MyPostEntity(networkUtils.getDefaultPostEntity());
            // The identifier is used both as the "identify" parameter and as the base of the file
            // name.
            entity.setParam("identify", _identifier);
            entity.setFile(_traceback, _identifier + ".script", "text/plain");
            networkUtils.postScriptError(entity);
        }
    }

    public void postScriptErrorWithIdentifier(String identifier, String traceback) {
        if (!isInitialized) {
            return;
        }
        m_activity.runOnUiThread(new PostScriptErrorWithIdentifierRunnable(identifier, traceback));
    }

    public class PostOtherRunnable implements Runnable {
        String _title;
        String _msg;

        public PostOtherRunnable(String title, String msg) {
            _title = title;
            _msg = msg;
        }

        @Override
        public void run() {
            Log.d(TAG, "postOther");
            AndroidCrashHandler handler = AndroidCrashHandler.getInstance();

            MyNetworkUtils networkUtils = handler.getNetworkUtils();
            MyPostEntity entity = new MyPostEntity(networkUtils.getDefaultPostEntity());
            // Tagged with error_type OTHER and sent with post, not with postScriptError as the
            // script reports are.
            entity.setParam("error_type", "OTHER");
            entity.setFile(_msg, _title + ".other", "text/plain");
            networkUtils.post(entity);
        }
    }

    public void postOther(String title, String msg) {
        // Logs even when the handler was never set up, before the gate returns.
        Log.d(TAG, "postOther");
        if (!isInitialized) {
            return;
        }
        m_activity.runOnUiThread(new PostOtherRunnable(title, msg));
    }

    public class PostOtherWithIdentifierRunnable implements Runnable {
        String _msg;
        String _identifier;

        public PostOtherWithIdentifierRunnable(String identifier, String msg) {
            _msg = msg;
            _identifier = identifier;
        }

        @Override
        public void run() {
            Log.d(TAG, "postOtherWithIdentifier");
            AndroidCrashHandler handler = AndroidCrashHandler.getInstance();

            MyNetworkUtils networkUtils = handler.getNetworkUtils();
            MyPostEntity entity = new MyPostEntity(networkUtils.getDefaultPostEntity());
            // Carries both the identifier and the OTHER type, and the file is named from the
            // identifier with an ".other" suffix.
            entity.setParam("identify", _identifier);
            entity.setParam("error_type", "OTHER");
            entity.setFile(_msg, _identifier + ".other", "text/plain");
            networkUtils.post(entity);
        }
    }

    public void postOtherWithIdentifier(String identifier, String msg) {
        Log.d(TAG, "postOtherWithIdentifier");
        if (!isInitialized) {
            return;
        }
        m_activity.runOnUiThread(new PostOtherWithIdentifierRunnable(identifier, msg));
    }

    public class SetResVersionRunnable implements Runnable {
        String _version;

        public SetResVersionRunnable(String version) {
            _version = version;
        }

        @Override
        public void run() {
            Log.d(TAG, "setResVersion");
            AndroidCrashHandler handler = AndroidCrashHandler.getInstance();
            // Runs on the UI thread like the other handler calls, so the version is applied after
            // setResVersion has returned.
            handler.setResVersion(_version);
        }
    }

    public void setResVersion(String version) {
        if (!isInitialized) {
            return;
        }
        m_activity.runOnUiThread(new SetResVersionRunnable(version));
    }

    public String getDeviceInfo() {
        // Returns the empty string before initialization or on any exception; a null device string
        // is also turned into an empty one before the suffix is added.
        String defaultStr = "";
        if (!isInitialized) {
            return defaultStr;
        }
        try {
            DeviceInfo di = DeviceInfo.getInstance();
            String msg = di.getDeviceInfoStr(m_activity);
            if (msg == null) {
                msg = "";
            }
            PackageManager manager = m_activity.getPackageManager();
            // chrome os
            if (manager.hasSystemFeature("org.chromium.arc.device_management")) {
                // For example, a device string "X" becomes "X@chromebook" when the package manager
                // reports that feature.
                msg = msg + "@chromebook";
            }

            return msg;
        } catch (Exception e) {
            return defaultStr;
        }
    }

    public Map<String, String> getDeviceInfoDict() {
        if (!isInitialized) {
            // Returns null before initialization, or if reading the device information throws.
            return null;
        }
        try {
            DeviceInfo di = DeviceInfo.getInstance();
            return di.getDeviceInfo();
        } catch (Exception e) {
        }

        return null;
    }

    public static native void NativeRegisterClass();

    public static native String NativeGetProjectId(AssetManager mgr);

    public static native String NativeGetAppKey(AssetManager mgr);

    public static native String NativeGetEngineVersion(AssetManager mgr);

    public static native String NativeGetUploadUrl(AssetManager mgr);

    public static native String NativeGetScriptStack();
}
