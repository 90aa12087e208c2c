/*
 * Wraps a voice engine so native game code can use it. initialize registers the shared instance
 * that getInstance returns. StartCCMini and CloseCCMini track in isCCStarted whether the engine is
 * open. ControlMini and GetJsonData send the engine's JSON results back through the native
 * OnGetJsonDataCallback. Every engine call catches UnsatisfiedLinkError and other exceptions, so a
 * failure shows up only as -1 or as a silent return.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

import com.netease.cc.voice.CCVoiceEngine;
import com.netease.cc.voice.JNIRetObject;

public class CCChat {
    static {
        System.loadLibrary("fmodex");
        System.loadLibrary("fmodevent");
        System.loadLibrary("Game");
    }

    public CCChat(Activity activity) {
        this.m_activity = activity;
    }

    private static Activity m_activity;
    public static CCChat instance = null;
    public static CCChat getInstance() {
        Log.d("Messiah CCChat", "getInstance");
        // Only logs the missing instance; the caller still gets null until initialize has run.
        if (instance == null) {
            Log.d("Messiah CCChat", "instance is null");
        }
        return instance;
    }

    public void initialize() {
        // Publishes this object as the shared instance, so later getInstance calls return it.
        instance = this;
        NativeRegisterClass();
    }

    public void onDestroy() {
        // Closes the engine only when a start succeeded and no successful close has come after it.
        if (this.isCCStarted) {
            this.CloseCCMini();
        }
    }

    private boolean isCCStarted = false;
    public int StartCCMini(boolean uidFromSdk) {
        try {
            int ret = CCVoiceEngine.StartCCMini(this.m_activity.getApplicationContext(), uidFromSdk);
            // Any return value other than -1 counts as a successful start: a result of 0 sets the
            // flag, while -1 leaves it as it was.
            if (ret != -1 && !this.isCCStarted) {
                this.isCCStarted = true;
            }
            Log.d("StartCCMini", String.format("Result: %d", ret));
            return ret;
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            return -1;
        } catch (Exception exception) {
            return -1;
        }
    }

    public int CloseCCMini() {
        try {
            int result = CCVoiceEngine.CloseCCMini();
            if (result != -1 && this.isCCStarted) {
                this.isCCStarted = false;
            }
            Log.d("CloseCCMini", String.format("Result: %d", result));
            return result;
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            return -1;
        } catch (Exception exception) {
            return -1;
        }
    }

    public int ControlMini(String jsonString, int size) {
        int result = -1;
        // Returns -1 without calling the engine until StartCCMini has succeeded.
        if (!this.isCCStarted) {
            return result;
        }
        try {
            JNIRetObject jniRetObject = CCVoiceEngine.ControlMini(jsonString, size);
            // A non-empty result string goes to native code with its context before the return
            // value is handed back; a null or empty result is dropped.
            if (jniRetObject.result != null && jniRetObject.result.length() > 0) {
                OnGetJsonDataCallback(jniRetObject.result, jniRetObject.context);
            }
            return jniRetObject.retVal;
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            return -1;
        } catch (Exception exception) {
            return -1;
        }
    }

    public void GetJsonData() {
        try {
            JNIRetObject jniRetObject;
            // Keeps fetching and forwarding results until the engine returns null, or a result
            // whose string is null or empty.
            for (jniRetObject = CCVoiceEngine.GetJsonData(); jniRetObject != null && jniRetObject.result != null && jniRetObject.result.length() > 0; jniRetObject = CCVoiceEngine.GetJsonData()) {
                OnGetJsonDataCallback(jniRetObject.result, jniRetObject.context);
            }
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {

        } catch (Exception exception) {

        }
    }

    public int SetAudioFormat(int type) {
        // Stays -1 if the engine call throws.
        int result = -1;
        try {
            result = CCVoiceEngine.SetAudioFormatJNI(type);
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
        } catch (Exception exception) {
        }
        return result;
    }

    public static native void NativeRegisterClass();
    public static native void OnGetJsonDataCallback(String json, int context);
}
