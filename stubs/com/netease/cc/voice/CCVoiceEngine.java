/* Stand-in for the voice engine (com.netease.cc.voice.CCVoiceEngine). It carries no audio: it
 * keeps whether the engine runs and its audio format, answers each JSON control command with a
 * reply that echoes it, numbered by request, and queues an event for each change of state, which
 * GetJsonData hands out one by one, also after a close. While it is stopped, every other call but
 * StartCCMini answers -1. */
package com.netease.cc.voice;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;

public class CCVoiceEngine {
    private static final LinkedList<JNIRetObject> events = new LinkedList<JNIRetObject>();
    private static boolean started = false;
    private static int requests = 0;

    public static synchronized int StartCCMini(Context context, boolean uidFromSdk) {
        if (context == null) {
            return -1;
        }
        started = true;
        event("{\"event\":\"started\",\"uidFromSdk\":" + uidFromSdk + "}");
        return 0;
    }

    public static synchronized int CloseCCMini() {
        if (!started) {
            return -1;
        }
        started = false;
        event("{\"event\":\"closed\"}");
        return 0;
    }

    public static synchronized JNIRetObject ControlMini(String json, int size) {
        if (!started) {
            return new JNIRetObject("", 0, -1);
        }
        try {
            JSONObject reply = new JSONObject(json);
            reply.put("ret", 0);
            requests++;
            return new JNIRetObject(reply.toString(), requests, 0);
        } catch (JSONException e) {
            return new JNIRetObject("", 0, -1);
        }
    }

    public static synchronized JNIRetObject GetJsonData() {
        return events.poll();
    }

    public static synchronized int SetAudioFormatJNI(int type) {
        if (!started) {
            return -1;
        }
        event("{\"event\":\"audioFormat\",\"type\":" + type + "}");
        return 0;
    }

    private static void event(String json) {
        events.add(new JNIRetObject(json, 0, 0));
    }
}
