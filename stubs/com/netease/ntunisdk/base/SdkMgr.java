/* Stand-in for the vendor base SDK's manager (share part only). No platform SDK sits behind it:
 * it knows the share channels by number, takes a share that carries something for its channel,
 * and answers every share at once through the registered listener, with the reason in the
 * property NT_CALLBACK_MESSAGE. A live-stream request (TYPE_GET_RTMP) is granted for Facebook only,
 * with a stream address whose key is new for each request. */
package com.netease.ntunisdk.base;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SdkMgr {
    private static final String TAG = "SdkMgr";
    private static final SdkMgr inst = new SdkMgr();
    private static final Map<Integer, String> PLATFORMS = new HashMap<Integer, String>();
    static {
        PLATFORMS.put(100, "Weibo");
        PLATFORMS.put(101, "Weixin");
        PLATFORMS.put(102, "Weixin");
        PLATFORMS.put(103, "Yixin");
        PLATFORMS.put(104, "Yixin");
        PLATFORMS.put(105, "QQ");
        PLATFORMS.put(106, "QQ");
        PLATFORMS.put(108, "Facebook");
        PLATFORMS.put(111, "Twitter");
        PLATFORMS.put(115, "Messenger");
        PLATFORMS.put(300, "LineGame");
    }

    private final Map<String, String> props = new HashMap<String, String>();
    private OnShareListener shareListener;
    private int streamKeys;

    public static SdkMgr getInst() {
        return inst;
    }

    public void setShareListener(OnShareListener listener, int mode) {
        shareListener = listener;
    }

    public String getPropStr(String key) {
        return props.get(key);
    }

    public boolean ntHasPlatform(String name) {
        return PLATFORMS.containsValue(name);
    }

    public void ntShare(ShareInfo info) {
        String platform = PLATFORMS.get(info.channel);
        boolean success = false;
        String msg;
        if (platform == null) {
            msg = "no platform for channel " + info.channel;
        } else if ("TYPE_GET_RTMP".equals(info.type)) {
            success = info.channel == 108;
            msg = success ? "rtmp://127.0.0.1/live/zhdld-" + (++streamKeys) : platform + " has no live streaming service here";
        } else if (info.channel == 300) {
            success = !TextUtils.isEmpty(info.templateId) && info.toUserList != null && !info.toUserList.isEmpty();
            msg = success ? "template " + info.templateId + " shared to " + info.toUserList : "no template or recipient";
        } else {
            success = !TextUtils.isEmpty(info.title) || !TextUtils.isEmpty(info.text) || !TextUtils.isEmpty(info.image)
                    || !TextUtils.isEmpty(info.link) || info.bitmap != null;
            msg = success ? "shared to " + platform : "nothing to share";
        }
        Log.i(TAG, "ntShare: " + msg);
        props.put("NT_CALLBACK_MESSAGE", msg);
        if (shareListener != null) {
            shareListener.onShareFinished(success);
        }
    }
}
