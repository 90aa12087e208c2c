/* Stand-in for the live-stream player (tv.danmaku.ijk.media.player.IjkMediaPlayer). It decodes
 * nothing: it reads its source (a local file, or a live stream over http) on its own thread, one
 * frame-sized chunk per frame time, and drives the listeners as a player does: each chunk is a
 * frame ready for the texture, the share read so far is the buffering percent, the end of the
 * last loop is completion and a source that can't be read is an error. A live stream offers one
 * quality, its own url, and reports its http status. */
package tv.danmaku.ijk.media.player;

import android.app.Activity;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";
    private static final int FRAME_BYTES = 4096;
    private static final long FRAME_MS = 40;

    private OnRequestUpdateTexture updateTextureListener;
    private onGetVbrListListener vbrListListener;
    private onNotifyIsFreeStreamListener freeStreamListener;
    private OnBufferingUpdateListener bufferingListener;
    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;
    private onReportStatics staticsListener;

    private final Map<String, String> codecOptions = new HashMap<String, String>();
    private int devMode, textureId, frameDrop, muted;
    private boolean hardDecode, mediaCodec;
    private volatile int loops = 1;
    private volatile boolean paused, stopped;
    private int frames;

    /** The first hardware H.264 decoder of this device, or "" when it has none. */
    public static String getPreferH264Decoder() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            String name = info.getName();
            if (info.isEncoder() || name.startsWith("OMX.google.") || name.startsWith("c2.android.")) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase("video/avc")) {
                    return name;
                }
            }
        }
        return "";
    }

    public void setDevMode(int mode) { devMode = mode; }
    public void setOnReUpdateTextureListener(OnRequestUpdateTexture l) { updateTextureListener = l; }
    public void setOnGetVbrListListener(onGetVbrListListener l) { vbrListListener = l; }
    public void setNotifyIsFreeStreamListener(onNotifyIsFreeStreamListener l) { freeStreamListener = l; }
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) { bufferingListener = l; }
    public void setOnErrorListener(OnErrorListener l) { errorListener = l; }
    public void setOnCompletionListener(OnCompletionListener l) { completionListener = l; }
    public void setOnReportStatics(onReportStatics l) { staticsListener = l; }
    public void setMediaCodecEnabled(boolean enabled) { mediaCodec = enabled; }
    public void setLoopLocalFileNumber(int number) { loops = number; }
    public void setMuted(int mute) { muted = mute; }
    public void setFrameDrop(int drop) { frameDrop = drop; }
    public void setAvCodecOption(String name, String value) { codecOptions.put(name, value); }

    public void setHardDecodeTexture(int texture) {
        textureId = texture;
        hardDecode = true;
    }

    public void setTextureId(int texture) {
        textureId = texture;
        hardDecode = false;
    }

    public int StartPlay(String url, String key, String token, long roomId, String cid, String gid, String sid, boolean flag) {
        Log.i(TAG, "StartPlay room " + roomId + " (" + cid + "/" + gid + "/" + sid + "): " + url);
        return play(url, true);
    }

    public int StartPlay(String file) {
        Log.i(TAG, "StartPlay file: " + file);
        return play(file, false);
    }

    /** Uploads the frame the player last signalled into the texture (here: counts it). */
    public synchronized void updateTextureContent() {
        Log.d(TAG, "frame " + frames + " into texture " + textureId + (hardDecode ? " (oes)" : ""));
    }

    public void OpenCCApp(Activity activity, String ccip) {
        Log.i(TAG, "no companion app in this stand-in: " + ccip);
    }

    public synchronized void start() {
        paused = false;
        notifyAll();
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void stop() {
        stopped = true;
        notifyAll();
    }

    public void release() {
        stop();
    }

    private int play(final String source, final boolean live) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int played = 0;
                do {
                    try {
                        if (!readThrough(source, live)) {
                            return;
                        }
                    } catch (IOException e) {
                        Log.w(TAG, "can't read " + source + ": " + e);
                        if (!stopped && errorListener != null) {
                            errorListener.onError(IjkMediaPlayer.this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                        }
                        return;
                    }
                    played++;
                } while (!live && played < loops && !stopped);
                if (!stopped && completionListener != null) {
                    completionListener.onCompletion(IjkMediaPlayer.this);
                }
            }
        }, TAG);
        thread.start();
        return 0;
    }

    /** Plays the source once; false when stopped on the way. */
    private boolean readThrough(String source, boolean live) throws IOException {
        InputStream in;
        long length;
        if (live) {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            int code = connection.getResponseCode();
            if (staticsListener != null) {
                staticsListener.reportHttpStatics("code=" + code + ",length=" + connection.getContentLength());
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + code);
            }
            if (vbrListListener != null) {
                vbrListListener.setVbrList(Collections.singletonList(source), source);
            }
            in = connection.getInputStream();
            length = connection.getContentLength();
        } else {
            File file = new File(source);
            in = new FileInputStream(file);
            length = file.length();
        }
        try {
            byte[] chunk = new byte[FRAME_BYTES];
            long read = 0;
            int n;
            while ((n = in.read(chunk)) > 0) {
                synchronized (this) {
                    while (paused && !stopped) {
                        wait();
                    }
                    if (stopped) {
                        return false;
                    }
                    frames++;
                }
                read += n;
                if (bufferingListener != null && length > 0) {
                    bufferingListener.onBufferingUpdate(this, (int) (read * 100 / length));
                }
                if (updateTextureListener != null) {
                    updateTextureListener.onRequestUpdateTexture();
                }
                Thread.sleep(FRAME_MS);
            }
            return !stopped;
        } catch (InterruptedException e) {
            return false;
        } finally {
            in.close();
        }
    }
}
