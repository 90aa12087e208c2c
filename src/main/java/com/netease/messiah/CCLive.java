/*
 * Plays a live stream or a local video into a texture ID that the game supplies, and reports
 * player events to native code. StartLive and StartLiveWithLocalVideo create the single
 * IjkMediaPlayer and attach listener objects. The listeners turn player events into prefixed text
 * for OnNotify, or into a bitrate list for OnVbrsUpdate. StopLive detaches the player, releases it
 * and clears the reference. New frames arrive through a handshake: the player's texture callback
 * sets the static updated flag, and UpdateFrame clears it and copies the frame into the texture.
 * Message control and fetching go straight to the message SDK singleton and do not need a player.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

import com.CCMsgSdk.CCMsgSdk;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class CCLive {
    private Activity mActivity = null;
    public IjkMediaPlayer mPlayer = null;
    /**
     * Kept on the object so that a count set before any player exists is still applied by
     * StartLiveWithLocalVideo.
     */
    public int mLoopCount = 1;
    static {
        System.loadLibrary("fmodex");
        System.loadLibrary("fmodevent");
        System.loadLibrary("Game");
    }

    public CCLive(Activity activity) {
        this.mActivity = activity;
    }

    public static CCLive instance = null;
    public static CCLive getInstance() {
        // Only logs; the caller still gets null.
        if (instance == null) {
            Log.e("Messiah CCLive", "instance is null");
        }
        return instance;
    }

    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    public void onDestroy() {
        this.StopLive();
    }

    /**
     * Hardware decoding counts as supported only when the player reports a preferred H.264 decoder
     * name that is neither null nor empty.
     */
    public boolean IsSupportHardDec() {
        String codec = IjkMediaPlayer.getPreferH264Decoder();
        if (codec == null) {
            Log.e("Messiah CCLive", "IsSupportHardDec: null");
            return false;
        }
        Log.e("Messiah CCLive", "IsSupportHardDec: " + codec);
        if (codec.equals("")) {
            return false;
        }
        return true;
    }

    /**
     * Returns 1 once a player has been created and StartPlay ran without throwing, and 0
     * otherwise. StartPlay's own result is only logged, so it never changes the 1.
     */
    public int StartLive(String url, String key, String token, String cid, String gid, String sid, long roomId, int textureID, int isAsyn, boolean open_oes) {
        if (this.mActivity == null) {
            return 0;
        }
        try {
            // Only one player exists at a time. A second start while one is active returns 0 and
            // leaves the current player alone, so StopLive must run first.
            if (this.mPlayer != null) {
                return 0;
            }

            Log.e("Messiah CCLive", "StartLive Begin : " + textureID);

            this.mPlayer = new IjkMediaPlayer();
            mPlayer.setDevMode(0);
            mPlayer.setOnReUpdateTextureListener(mOnRequestRedraw);
            mPlayer.setOnGetVbrListListener(mOnGetVideoUrlListener);
            mPlayer.setNotifyIsFreeStreamListener(mNotifyIsFreeStreamListener);
            mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mPlayer.setOnErrorListener(mErrorListener);
            mPlayer.setOnCompletionListener(mCompListener);
            mPlayer.setOnReportStatics(mReportStatics);
            // open_oes picks between two paths: pass the texture to the hardware-decode path with
            // MediaCodec on, or set it as the plain texture ID with MediaCodec off.
            if (open_oes) {
                mPlayer.setHardDecodeTexture(textureID);
                mPlayer.setMediaCodecEnabled(true);
                Log.e("Messiah CCLive", "StartLive OES");
            } else {
                mPlayer.setTextureId(textureID);
                mPlayer.setMediaCodecEnabled(false);
                Log.e("Messiah CCLive", "StartLive Not OES");
            }
            int ret = mPlayer.StartPlay(url, key, token, roomId, cid, gid, sid, false);
            Log.e("Messiah CCLive", "StartLive Begin res : " + ret);
        } catch (Exception e) {
            Log.e("Messiah CCLive", "StartLive Failed");
            // Releases the partly built player, so the next start is not refused by the non-null
            // check.
            StopLive();
            return 0;
        }

        return 1;
    }

    /**
     * Sets up the player as StartLive does, but plays a file path, applies mLoopCount, and follows
     * the same 1 or 0 return rule.
     */
    public int StartLiveWithLocalVideo(String file, int textureID, boolean open_oes) {
        if (this.mActivity == null) {
            return 0;
        }
        try {
            if (this.mPlayer != null) {
                return 0;
            }

            Log.e("Messiah CCLive", "StartLiveWithLocalVideo Begin : " + file);

            this.mPlayer = new IjkMediaPlayer();
            mPlayer.setDevMode(0);
            mPlayer.setOnReUpdateTextureListener(mOnRequestRedraw);
            mPlayer.setOnGetVbrListListener(mOnGetVideoUrlListener);
            mPlayer.setNotifyIsFreeStreamListener(mNotifyIsFreeStreamListener);
            mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mPlayer.setOnErrorListener(mErrorListener);
            mPlayer.setOnCompletionListener(mCompListener);
            mPlayer.setOnReportStatics(mReportStatics);
            mPlayer.setLoopLocalFileNumber(mLoopCount);
            if (open_oes) {
                mPlayer.setHardDecodeTexture(textureID);
                mPlayer.setMediaCodecEnabled(true);
                Log.e("Messiah CCLive", "StartLiveWithLocalVideo OES");
            } else {
                mPlayer.setTextureId(textureID);
                mPlayer.setMediaCodecEnabled(false);
                Log.e("Messiah CCLive", "StartLiveWithLocalVideo Not OES");
            }
            int ret = mPlayer.StartPlay(file);
            Log.e("Messiah CCLive", "StartLiveWithLocalVideo Begin res : " + ret);
        } catch (Exception e) {
            Log.e("Messiah CCLive", "StartLiveWithLocalVideo Failed");
            StopLive();
            return 0;
        }

        return 1;
    }

    /**
     * Static, so it is shared by every instance; the player's texture callback sets it and
     * UpdateFrame clears it.
     */
    public static boolean updated = false;
    public boolean UpdateFrame() {
        // Returns true only if a new frame was signalled since the last call. The flag is cleared
        // before the copy, so a signal raised during the copy stays set for the next call.
        if (this.mPlayer != null && updated) {
            updated = false;
            this.mPlayer.updateTextureContent();
            return true;
        }
        return false;
    }

    public void MuteLive(int mute) {
        if (this.mPlayer != null) {
            // The value is passed through unchanged; without a player the call does nothing.
            this.mPlayer.setMuted(mute);
        }
    }

    public void SetLoopCount(int loops) {
        // Stored even when no player exists, so the next local-file start uses it.
        this.mLoopCount = loops;
        if (this.mPlayer != null) {
            this.mPlayer.setLoopLocalFileNumber(loops);
        }
    }

    public void OpenCCApp(String ccip) {
        if (this.mPlayer != null) {
            this.mPlayer.OpenCCApp(this.mActivity, ccip);
        }
    }

    public void StopLive() {
        if (this.mPlayer != null) {
            // Clears the texture, bitrate-list, free-stream and error listeners before stop and
            // release. The reference is nulled last, which lets a new start proceed.
            this.mPlayer.setOnReUpdateTextureListener(null);
            this.mPlayer.setOnGetVbrListListener(null);
            this.mPlayer.setNotifyIsFreeStreamListener(null);
            this.mPlayer.setOnErrorListener(null);
            this.mPlayer.stop();
            this.mPlayer.release();
            this.mPlayer = null;
            Log.e("Messiah CCLive", "StopLive");
        }
    }

    public void Pause(int pause) {
        if (this.mPlayer == null) {
            return;
        }
        // A value of 0 resumes playback; any other value pauses it.
        if (pause == 0) {
            this.mPlayer.start();
        } else
        {
            this.mPlayer.pause();
        }
    }

    public void SetAvCodecOption(String name, String value) {
        if (this.mPlayer == null) {
            return;
        }
        this.mPlayer.setAvCodecOption(name, value);
    }

    public void SetFrameDrop(int dropnum) {
        if (this.mPlayer == null) {
            return;
        }
        this.mPlayer.setFrameDrop(dropnum);
    }

    public int ControlLiveMsg(String json, int length) {
        // Goes to the message SDK singleton whatever the player state is.
        return CCMsgSdk.shareInstance().control(json, length);
    }

    public Object[] FetchMessage() {
        // Returns the fetched messages as a plain Object array.
        return CCMsgSdk.shareInstance().fetchMessage().toArray();
    }

    private IMediaPlayer.OnRequestUpdateTexture mOnRequestRedraw = new IMediaPlayer.OnRequestUpdateTexture() {
        @Override
        public void onRequestUpdateTexture() {
            // Only raises the flag; the texture is copied later, when the game calls UpdateFrame.
            updated = true;
        }
    };

    private IMediaPlayer.onGetVbrListListener mOnGetVideoUrlListener = new IMediaPlayer.onGetVbrListListener() {
        @Override
        public void setVbrList(List<String> vbrlist, String mp0url) {
            // Joins the entries with ';' and takes the first entry as the url. For example,
            // ["a","b","c"] gives "a;b;c" and "a", and an empty list gives two empty strings.
            int i = 0;
            int vbrLen = vbrlist.size();
            String vbrs = "";
            String url = "";
            while (i < vbrLen) {
                vbrs += vbrlist.get(i);
                if (i < vbrLen - 1) {
                    vbrs += ";";
                }
                if (i == 0){
                    url = vbrlist.get(0);
                }
                i++;
            }
            CCLive.OnVbrsUpdate(vbrs, url);
        }
    };

    private IMediaPlayer.onNotifyIsFreeStreamListener mNotifyIsFreeStreamListener = new IMediaPlayer.onNotifyIsFreeStreamListener() {
        @Override
        public void notifyIsFreeStream(int is_free) {
            // Sends a prefixed text notification; for example, is_free 1 becomes
            // "android:netfree:1".
            CCLive.OnNotify("android:netfree:" + is_free);
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // For example, 45 percent becomes "android:buffer:45".
            CCLive.OnNotify("android:buffer:" + percent);
        }
    };

    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.e("Messiah CCLive", "OnErrorListener : " + what + ":" + extra);
            // For example, what 1 and extra -2 become "android:error:1:-2"; returning true tells
            // the player the error was handled here.
            CCLive.OnNotify("android:error:" + what + ":" + extra);
            return true;
        }
    };

    private IMediaPlayer.OnCompletionListener mCompListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            CCLive.OnNotify("android:finish:1");
        }
    };

    private IMediaPlayer.onReportStatics mReportStatics = new IMediaPlayer.onReportStatics() {
        @Override
        public void reportHttpStatics(String info) {
            // Passes the statistics text unchanged after the "android:url:" prefix.
            CCLive.OnNotify("android:url:" + info);
        }
    };


    public static native void NativeRegisterClass();
    public static native void OnNotify(String json);
    public static native void OnVbrsUpdate(String vbr_arr, String mp0url);
}
