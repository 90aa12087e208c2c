/*
 * Bridges a native game layer to the NtUniSdk share API. The native side builds a Social around an
 * Activity, calls initialize to register it as the SDK share listener and publish it as the
 * singleton, then calls shareToFriend, share or fetchToken. Each of these fills a ShareInfo and
 * posts ntShare to the UI thread. Game app-type constants are turned into SDK channel codes by
 * getSharePlatform. Results come back through onShareFinished, or straight away for unsupported
 * platforms, and are passed to native code via NativeOnShareEnd.
 */
package com.netease.messiah;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.netease.ntunisdk.base.OnShareListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Social  implements OnShareListener
{
    private final String TAG = "Messiah Social";

    private Activity m_context;
    /**
     * Guards initialize so the listener is registered and the singleton published only once per
     * object.
     */
    private boolean m_is_init = false;

    /**
     * Longest side, in pixels, of the thumbnail made by getThumbBitmap.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * Longest side, in pixels, allowed for a shared bitmap before checkShareBitmap scales it down.
     */
    private static final int MAX_SHARE_SIZE = 1280;
    /**
     * Game-side platform ids; getSharePlatform and hasSharePlatformInstalled map them to SDK
     * channels or installed-app checks.
     */
    public final static int SOCIAL_YIXIN = 1;
    public final static int SOCIAL_SINA_WEIBO = 2;
    public final static int SOCIAL_WEIXIN = 3;
    public final static int SOCIAL_FACEBOOK = 4;
    public final static int SOCIAL_TWITTER = 5;
    public final static int SOCIAL_FACEBOOK_MESSENGER = 6;
    public final static int SOCIAL_QQ = 7;
    public final static int SOCIAL_LINE = 8;
    public final static int SOCIAL_WHATSAPP = 9;
    public final static int SOCIAL_LINE_GAME = 10;

    /**
     * SDK channel code returned for SOCIAL_LINE_GAME.
     */
    private static final int NT_SHARE_TYPE_LINE_GAME = 300;

    /**
     * Set only by initialize, so getInstance returns null until some Social has been initialized.
     */
    public static Social instance = null;

    static {
        System.loadLibrary("fmodex");
        System.loadLibrary("fmodevent");
        System.loadLibrary("Game");
    }

    /**
     * Returns the initialized singleton and only logs when it is still null, so callers must
     * handle null.
     */
    public static Social getInstance()
    {
        Log.d("Social", "getSocial");
        if(instance == null) {
            Log.d("Social", "instance is null");
        }
        return instance;
    }

    /**
     * Must run before any share so the SDK knows where to deliver onShareFinished.
     */
    public void initialize()
    {
        if (!m_is_init)
        {
            SdkMgr.getInst().setShareListener(this, 1);
            m_is_init = true;
            instance = this;
        }
    }

    /**
     * Registers the native side but does not set instance; that waits for initialize.
     */
    public Social(Activity context)
    {
        m_context = context;
        NativeRegisterClass();
    }

    /**
     * Scales down, keeping aspect ratio, so the longest side is THUMB_SIZE, e.g. 600x400 gives
     * ratio 0.25 and a 150x100 copy; smaller images and null come back unchanged.
     */
    private Bitmap getThumbBitmap(Bitmap bitmap)
    {
        if (bitmap == null) {
            Log.d(TAG, "thumb empty");
            return bitmap;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        float ratio = THUMB_SIZE / (float)Math.max(w, h);

        if (ratio < 1)
        {
            w = (int)(w * ratio);
            h = (int)(h * ratio);

            return Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        return bitmap;

    }

    /**
     * Caps the longest side at MAX_SHARE_SIZE, e.g. 2560x1440 gives ratio 0.5 and 1280x720. When
     * it scales, it recycles the input, so the caller must use only the returned bitmap
     * afterwards.
     */
    private Bitmap checkShareBitmap(Bitmap bitmap)
    {
        if (bitmap == null) {
            return bitmap;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        float ratio = MAX_SHARE_SIZE / (float)Math.max(w, h);

        if (ratio < 1)
        {
            w = (int)(w * ratio);
            h = (int)(h * ratio);

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
            bitmap.recycle();
            return scaledBitmap;
        }
        return bitmap;

    }



    /**
     * Only SOCIAL_FACEBOOK is handled; other types return without any callback.
     */
    public void fetchToken(int app_type) {
        if (app_type != SOCIAL_FACEBOOK) {
            return;
        }
        final int channel = getSharePlatform(app_type, false);
        final ShareInfo share = new ShareInfo();
        share.setShareChannel(channel);
        share.setType("TYPE_GET_RTMP");

        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkMgr.getInst().ntShare(share);
            }
        });
    }

    /**
     * Builds a ShareInfo from whichever of image path, image URL and link are present. It reports
     * unsupported platforms to native code at once and sends everything else to the SDK
     * asynchronously.
     */
    public void shareToFriend(int app_type, String title, String message, String image_path, String image_url, String link, boolean cycle) {
        final int channel = getSharePlatform(app_type, cycle);
        // getSharePlatform returns 0 for types it has no channel for, e.g. SOCIAL_LINE or
        // SOCIAL_WHATSAPP; these get code 999 with the app type instead of reaching the SDK.
        if (channel == 0) {
            // not supported share platform
            NativeOnShareEnd(app_type, 999, "Do not support such share platform");
            return;
        }

        Log.d(TAG, "app_type:" + String.valueOf(app_type));
        Log.d(TAG, "title:" + title);
        Log.d(TAG, "message:"+message);
        Log.d(TAG, "image_path:"+image_path);
        Log.d(TAG, "image_url:"+image_url);
        Log.d(TAG, "link:"+ link);
        Log.d(TAG, "cycle:" + String.valueOf(cycle));

        final ShareInfo share = new ShareInfo();
        share.setShareChannel(channel);
        // Null and empty strings are both treated as absent in the checks below.
        boolean bHasImagePath = false;
        boolean bHasImageUrl = false;
        boolean bHasLink = false;
        if (image_path != null && !image_path.equals(""))
        {
            bHasImagePath = true;
        }
        if (image_url != null && !image_url.equals(""))
        {
            bHasImageUrl = true;
        }
        if (link != null && !link.equals(""))
        {
            bHasLink = true;
        }

        share.setTitle(title);
        share.setText(message);
        share.setDesc(message);
        if (app_type == SOCIAL_FACEBOOK) {
            share.setShowShareDialog(true);
        }


        if (bHasImagePath) {
            // local image file
            Log.d(TAG, "deal with image path----");
            // Builds a thumbnail and a size-capped share bitmap for these three platforms;
            // decodeFile gives null for an unreadable file, and both helpers pass null through.
            if (app_type == SOCIAL_WEIXIN || app_type == SOCIAL_YIXIN || app_type == SOCIAL_SINA_WEIBO) {
                Bitmap bmp = BitmapFactory.decodeFile(image_path);
                // The thumbnail must be made before checkShareBitmap, because that call may
                // recycle bmp.
                Bitmap thumb = getThumbBitmap(bmp);
                Bitmap bmp_share = checkShareBitmap(bmp);

                // the bitmap itself is shared only when there is no image url or link
                if (!bHasImageUrl && !bHasLink)
                {
                    share.setShareBitmap(bmp_share);
                }
                share.setShareThumb(thumb);
            }
            else if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {
                Bitmap bmp = BitmapFactory.decodeFile(image_path);
                Bitmap bmp_share = checkShareBitmap(bmp);

                // the bitmap itself is shared only when there is no image url or link
                if (!bHasLink && !bHasImageUrl)
                {
                    share.setShareBitmap(bmp_share);
                    share.setType("TYPE_IMAGE");
                    share.setImage(image_path);
                }

            } else if (app_type == SOCIAL_TWITTER || app_type == SOCIAL_QQ) {
                // These platforms get only the file path; no bitmap is decoded.
                share.setImage(image_path);
            }

        }

        // Runs after the path branch, so an image URL replaces any image path set there by
        // setImage.
        if (bHasImageUrl) {
            Log.d(TAG, "deal with image url");
            share.setImage(image_url);
            if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {
                share.setType("TYPE_LINK");
            }
        }

        // For the two Facebook types, either a URL or a link makes the share TYPE_LINK.
        if (bHasLink) {
            share.setLink(link);
            if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {
                share.setType("TYPE_LINK");
            }
        }

        // ntShare is posted to the UI thread rather than run on the calling thread, so the method
        // returns before the share starts.
        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkMgr.getInst().ntShare(share);
            }
        });
    }

    /**
     * Handles only SOCIAL_LINE_GAME: flattens a JSON object into a string map and then requires
     * templateId, userId and the textMsg, subTextMsg, linkTextMsg, aLinkParams and iLinkParams
     * key/value pairs. A missing one logs and returns without calling NativeOnShareEnd.
     */
    public void share(int app_type, String jsonString) {

        if (app_type != SOCIAL_LINE_GAME) {
            return;
        }

        Map<String, String> cocos2dxParams = new HashMap<String, String>();
        // A parse error is only printed; the map stays empty or partial, and the templateId check
        // below then ends the call.
        try {
            JSONObject json = new JSONObject(jsonString);
            Iterator<String> it = json.keys();
            while(it.hasNext()) {
                String key = it.next();
                String value = json.getString(key);
                cocos2dxParams.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final ShareInfo share = new ShareInfo();
        share.setShareChannel(getSharePlatform(app_type, false));

        if (!cocos2dxParams.containsKey("templateId")) {
            Log.d(TAG, "templateId not found");
            return;
        }
        share.setTemplateId(cocos2dxParams.get("templateId"));

        // Exactly one recipient, taken from userId.
        List<String> toUserList = new ArrayList<String>();
        if (!cocos2dxParams.containsKey("userId")) {
            Log.d(TAG, "userId not found");
            return;
        }
        toUserList.add(cocos2dxParams.get("userId"));

        // Each message map holds one entry, whose key and value come from a pair of JSON fields,
        // e.g. textMsgKey/textMsgVal.
        Map<String, String> textMsg = new HashMap<String, String>();
        if (cocos2dxParams.containsKey("textMsgKey") && cocos2dxParams.containsKey("textMsgVal")) {
            textMsg.put(cocos2dxParams.get("textMsgKey"), cocos2dxParams.get("textMsgVal"));
        } else {
            Log.d(TAG, "textMsgKey or textMsgVal not found");
            return;
        }
        Map<String, String> subTextMsg = new HashMap<String, String>();
        if (cocos2dxParams.containsKey("subTextMsgKey") && cocos2dxParams.containsKey("subTextMsgVal")) {
            subTextMsg.put(cocos2dxParams.get("subTextMsgKey"), cocos2dxParams.get("subTextMsgVal"));
        } else {
            Log.d(TAG, "subTextMsgKey or subTextMsgVal not found");
            return;
        }

        // altTextMsg is the one optional pair; when it is absent, the later isEmpty check leaves
        // it unset on the ShareInfo.
        Map<String, String> altTextMsg = new HashMap<String, String>();
        if (cocos2dxParams.containsKey("altTextMsgKey") && cocos2dxParams.containsKey("altTextMsgVal")) {
            altTextMsg.put(cocos2dxParams.get("altTextMsgKey"), cocos2dxParams.get("altTextMsgVal"));
        }

        Map<String, String> linkTextMsg = new HashMap<String, String>();
        if (cocos2dxParams.containsKey("linkTextMsgKey") && cocos2dxParams.containsKey("linkTextMsgVal")) {
            linkTextMsg.put(cocos2dxParams.get("linkTextMsgKey"), cocos2dxParams.get("linkTextMsgVal"));
        } else {
            Log.d(TAG, "linkTextMsgKey or linkTextMsgVal not found");
            return;
        }

        Map<String, String> aLinkParams = new HashMap<String, String>();
        if (cocos2dxParams.containsKey("aLinkParamsKey") && cocos2dxParams.containsKey("aLinkParamsVal")) {
            aLinkParams.put(cocos2dxParams.get("aLinkParamsKey"), cocos2dxParams.get("aLinkParamsVal"));
        } else {
            Log.d(TAG, "aLinkParamsKey or aLinkParamsVal not found");
            return;
        }
        Map<String, String> iLinkParams = new HashMap<String, String>();
        if (cocos2dxParams.containsKey("iLinkParamsKey") && cocos2dxParams.containsKey("iLinkParamsVal")) {
            iLinkParams.put(cocos2dxParams.get("iLinkParamsKey"), cocos2dxParams.get("iLinkParamsVal"));
        } else {
            Log.d(TAG, "iLinkParamsKey or iLinkParamsVal not found");
            return;
        }

        share.setToUserList(toUserList);
        share.setTextMsg(textMsg);
        share.setSubTextMsg(subTextMsg);
        if (!altTextMsg.isEmpty()) {
            share.setAltTextMsg(altTextMsg);
        }
        share.setLinkTextMsg(linkTextMsg);
        if (!aLinkParams.isEmpty()) {
            share.setALinkParams(aLinkParams);
        }
        if (!iLinkParams.isEmpty()) {
            share.setILinkParams(iLinkParams);
        }

        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                SdkMgr.getInst().ntShare(share);
            }
        });
    }

    /**
     * The SDK callback carries no platform, so the result is always reported with type 0; success
     * maps to code 0 and failure to -1.
     */
    @Override
    public void onShareFinished(boolean share_success) {
        Log.d(TAG, "on share finished");
        String msg = SdkMgr.getInst().getPropStr("NT_CALLBACK_MESSAGE");
        int code = share_success ? 0: -1;
        // A missing SDK message is sent to native code as an empty string.
        if (msg == null) {
            NativeOnShareEnd(0, code, "");
        } else {
            NativeOnShareEnd(0, code, msg);
        }
    }

    /**
     * getPackageInfo throws when the package is not installed; that exception, like any other, is
     * caught and yields false.
     */
    boolean hasPackageInstalled(String packageName)
    {
        boolean result = false;
        try
        {
            result = m_context.getPackageManager().getPackageInfo(packageName, 0) != null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Some platforms are checked through the SDK by name, others by looking up an app package;
     * SOCIAL_LINE and SOCIAL_LINE_GAME share one package, and unknown types give false.
     */
    public boolean hasSharePlatformInstalled(int type)
    {
        if (type == SOCIAL_YIXIN)
        {
            return SdkMgr.getInst().ntHasPlatform("Yixin");
        }
        else if (type == SOCIAL_SINA_WEIBO)
        {
            return SdkMgr.getInst().ntHasPlatform("Weibo");
        }
        else if (type == SOCIAL_WEIXIN)
        {
            return SdkMgr.getInst().ntHasPlatform("Weixin");
        }
        else if (type == SOCIAL_FACEBOOK)
        {
            return hasPackageInstalled("com.facebook.katana");
        }
        else if (type == SOCIAL_TWITTER)
        {
            return hasPackageInstalled("com.twitter.android");
        }
        else if (type == SOCIAL_FACEBOOK_MESSENGER)
        {
            return hasPackageInstalled("com.facebook.orca");
        }
        else if (type == SOCIAL_QQ)
        {
            return SdkMgr.getInst().ntHasPlatform("QQ");
        }
        else if (type == SOCIAL_LINE || type == SOCIAL_LINE_GAME)
        {
            return hasPackageInstalled("jp.naver.line.android");
        }
        return false;
    }

    /**
     * Maps a game app type to an SDK share channel; cycle only changes the result for
     * SOCIAL_YIXIN, SOCIAL_WEIXIN and SOCIAL_QQ, e.g. SOCIAL_WEIXIN gives 102 with cycle and 101
     * without. A result of 0 means no channel exists for the type.
     */
    public int getSharePlatform(int type, boolean cycle)
    {
        if (type == SOCIAL_YIXIN)
        {
            if (cycle) {
                return 104;
            } else {
                return 103;
            }
        }
        else if (type == SOCIAL_SINA_WEIBO)
        {
            return 100;
        }
        else if (type == SOCIAL_WEIXIN)
        {
            if (cycle) {
                return 102;
            } else {
                return 101;
            }
        }
        else if (type == SOCIAL_FACEBOOK)
        {
            return 108;
        }
        else if (type == SOCIAL_TWITTER)
        {
            return 111;
        }
        else if (type == SOCIAL_FACEBOOK_MESSENGER)
        {
            return 115;
        }
        else if (type == SOCIAL_QQ)
        {
            if (cycle) {
                return 106;
            } else {
                return 105;
            }
        }
        else if (type == SOCIAL_LINE_GAME)
        {
            return NT_SHARE_TYPE_LINE_GAME;
        }
        return 0;
    }

    /**
     * Called from the constructor so native code can bind to this class.
     */
    public static native void NativeRegisterClass();
    //call cpp function
    public static native void NativeOnShareEnd(int type, int retCode, String msg);
};
