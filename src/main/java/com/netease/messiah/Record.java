/*
 * Gives native code a single voice recorder and a single voice player over MediaRecorder and
 * MediaPlayer. Each side keeps its lifecycle in an int field: created, prepared, running, idle
 * after stop, released. A start call fails unless the matching prepare succeeded. Preparing either
 * side first stops whichever one is active. Listener callbacks turn errors, info events and
 * playback completion into stop calls, and completion is also reported to native code. initialize
 * must run to publish the singleton and register the natives.
 */
package com.netease.messiah;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class Record {

    static{
        // Loads the native libraries on first use so the native methods here can bind.
        System.loadLibrary("fmodex");
        System.loadLibrary("fmodevent");
        System.loadLibrary("Game");
    }

    public static Record instance;
    private final String TAG = "Messiah Record";
    private Activity m_activity;
    /**
     * Recorder lifecycle values: 0 before the first prepare, 1 after creation or stop, 2 after a
     * successful prepare, 3 while recording, 4 after release.
     */
    private static final int RECORDER_STATE_NONE = 0;
    private static final int RECORDER_STATE_IDLE = 1;
    private static final int RECORDER_STATE_PREPARED = 2;
    private static final int RECORDER_STATE_RECORDING = 3;
    private static final int RECORDER_STATE_RELEASED = 4;
    /**
     * Player lifecycle values, with the same meaning as the recorder values above.
     */
    private static final int PLAYER_STATE_NONE = 0;
    private static final int PLAYER_STATE_IDLE = 1;
    private static final int PLAYER_STATE_PREPARED = 2;
    private static final int PLAYER_STATE_PLAYING = 3;
    private static final int PLAYER_STATE_RELEASED = 4;
    private int mRecorderState = RECORDER_STATE_NONE;
    private int mPlayerState = PLAYER_STATE_NONE;
    private MediaRecorder mRecorder = null;
    private GameVoiceRecorderListener mRecorderListener = null;
    private MediaPlayer mPlayer = null;
    private GameVoicePlayerListener mPlayerListener = null;
    /**
     * Applied to both channels each time playback starts; defaults to full volume.
     */
    private float mPlayVolume = 1.0f;


    // 提供Native调用的接口
    public static native void NativeRegisterClass();
    public static native void NativePlayRecordingFinishCallback();

    /**
     * Null until initialize runs, even if a Record has been constructed.
     */
    public static Record getInstance() {
        Log.d("Messiah Record", "getInstance");
        if (null == instance)
        {
            Log.d("Messiah Record", "instance is null");
        }
        return instance;
    }

    public Record(Activity activity) {
        this.m_activity = activity;
    }

    public void initialize(){
        instance = this;
        NativeRegisterClass();
    }

    /**
     * Returns false at once if prepare fails, so start is only tried on a prepared recorder.
     */
    public boolean startNativeRecording(String path) {
        boolean success = prepareRecord(path);
        if (success == false) {
            return success;
        }
        
        success = startRecord();
        return success;
    }
    
    public void endNativeRecording() {
        stopRecord();
    }
    
    public boolean isNativeRecording() {
        return isRecording();
    }
    
    /**
     * Playback is silently skipped when the file cannot be prepared. The volume is stored before
     * start because startPlay applies it.
     */
    public void playNativeRecording(String path, float volume) {
        if (!preparePlay(path)) {
            return;
        }
        
        setPlayVolume(volume);
        startPlay();
    }

    public void stopPlayingNativeRecording() {
        stopPlay();
    }
    
    /**
     * Stops at most one thing: playback first, and recording only when nothing is playing. Both
     * prepare methods call it, so preparing one side stops the other if it is active.
     */
    private void interruptAll() {
        if (this.isPlaying() == true) {
            stopPlay();
        } else if (this.isRecording()) {
            stopRecord();
        }
    }
    
    public boolean prepareRecord(String path) {
        Log.d(TAG, "native-recorder: prepare record.");
        boolean success = true;
        
        this.interruptAll();
        // The recorder and its listener are created once, lazily, and reused; after
        // releaseRecorder a new recorder is built here.
        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
            if (mRecorderListener == null) {
                mRecorderListener = new GameVoiceRecorderListener(this);
            }
            mRecorder.setOnErrorListener(mRecorderListener);
            mRecorder.setOnInfoListener(mRecorderListener);
            mRecorderState = RECORDER_STATE_IDLE;
        }
        
        // Reset returns a reused recorder to its initial state, which the configuration calls
        // below require.
        mRecorder.reset();
        
        //prepare recorder
        try {
            // MediaRecorder needs this order: source, then format, then file and encoder, then
            // prepare. The result is mono AMR narrowband at 8 kHz and 12.2 kbps; reaching the
            // duration cap raises an info event that stops the recording.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setOutputFile(path);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setAudioChannels(1);
            mRecorder.setMaxDuration(60000);//最大录音时长60s
            mRecorder.setAudioSamplingRate(8000);
            mRecorder.setAudioEncodingBitRate(12200);
            mRecorder.prepare();
        } catch(Exception e) {
            // On failure the recorder is reset and the state is left unchanged.
            Log.e(TAG, "native-recorder: prepare record catch Exception");
            mRecorder.reset();
            success = false;
        }
        if (success != false) {
            Log.d(TAG, "native-recorder: prepare record success.");
            mRecorderState = RECORDER_STATE_PREPARED;
        }
        
        return success;
    }
    
    public boolean startRecord() {
        boolean success = true;
        
        // Refuses unless the last prepare succeeded.
        if (mRecorderState != RECORDER_STATE_PREPARED) {
            return false;
        }
        
        //start recorder
        Log.d(TAG, "native-recorder: start record.");
        try {
            mRecorder.start();
            // getMaxAmplitude reports the peak since its previous call, so this call starts a
            // fresh window for getAmplitude.
            mRecorder.getMaxAmplitude();
        } catch(Exception e) {
            Log.e(TAG, "native-recorder: start record catch Exception");
            mRecorder.reset();
            success = false;
        }
        
        if(success != false) {
            Log.d(TAG, "native-recorder: start record success.");
            mRecorderState = RECORDER_STATE_RECORDING;
        }
        
        return success;
    }
    
    /**
     * Uses reset rather than stop, which clears the configuration, so a new prepare is needed
     * before the next start. The state becomes idle even when there is no recorder.
     */
    public void stopRecord() {
        Log.d(TAG, "native-recorder: stop recorder.");
        if (mRecorder != null) {
            mRecorder.reset();
        }
        mRecorderState = RECORDER_STATE_IDLE;
    }
    
    /**
     * The next prepareRecord builds a fresh recorder.
     */
    public void releaseRecorder() {
        Log.d(TAG, "native-recorder: release recorder.");
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        mRecorderState = RECORDER_STATE_RELEASED;
    }
    
    public boolean isRecording() {
        return (mRecorderState == RECORDER_STATE_RECORDING
                         && mRecorder != null);
    }

    /**
     * Divides the peak since the last call by 15000 and clamps it to 0..1: a peak of 7500 gives
     * 0.5, and anything from 15000 up gives 1. Each call also restarts the peak window.
     */
    public float getAmplitude() {
        if (isRecording()) {
            float amp = (float) mRecorder.getMaxAmplitude() / 15000;
            
            if (amp < 0.0f) {
                amp = 0.0f;
            } else if (amp > 1.0f) {
                amp = 1.0f;
            }
            
            return amp;
        }
        return 0.0f;
    }

    public boolean preparePlay(String path) {
        Log.d(TAG, "native-recorder: prepare play.");
        boolean success = true;
        
        this.interruptAll();
        // Created lazily like the recorder; the listener routes completion and errors back into
        // stopPlay.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            if (mPlayerListener == null) {
                mPlayerListener = new GameVoicePlayerListener(this);
            }
            mPlayer.setOnInfoListener(mPlayerListener);
            mPlayer.setOnErrorListener(mPlayerListener);
            mPlayer.setOnCompletionListener(mPlayerListener);
            mPlayerState = PLAYER_STATE_IDLE;
        }
        
        mPlayer.reset();
        //prepare player
        File file = new File(path);
        try {
            FileInputStream fis = new FileInputStream(file);
            try {
                mPlayer.setDataSource(fis.getFD());
                mPlayer.prepare();
            } finally {
                // The descriptor is closed after prepare, also when setDataSource or prepare throws.
                fis.close();
            }
        } catch(FileNotFoundException e) {
            // A missing file leaves the player in the reset state from above and the state
            // unchanged.
            Log.e(TAG, "native-recorder: play file not found");
            success = false;
        } catch(Exception e) {
            mPlayer.reset();
            Log.e(TAG, "native-recorder: prepare play voice failed");
            success = false;
        }

        if (success != false) {
            Log.d(TAG, "native-recorder: prepare play success.");
            mPlayerState = PLAYER_STATE_PREPARED;
        }
        
        return success;
    }
    
    public boolean startPlay() {
        boolean success = true;
        
        // Refuses unless preparePlay succeeded.
        if (mPlayerState != PLAYER_STATE_PREPARED) {
            return false;
        }
        
        try {
            mPlayer.start();
            // The stored volume is applied right after start, to both channels.
            mPlayer.setVolume(mPlayVolume, mPlayVolume);
        } catch(Exception e) {
            mPlayer.reset();
            Log.e(TAG, "native-recorder: play voice failed");
            success = false;
        }
        if (success != false) {
            Log.d(TAG, "native-recorder: start play success.");
            mPlayerState = PLAYER_STATE_PLAYING;
        }
        
        return success;
    }

    /**
     * Resets the player, so it must be prepared again; without a player the state is left alone.
     */
    public void stopPlay() {
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayerState = PLAYER_STATE_IDLE;
        }
    }
    
    /**
     * The next preparePlay builds a new player.
     */
    public void releasePlayer() {
        Log.d(TAG, "native-recorder: release player");
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mPlayerState = PLAYER_STATE_RELEASED;
        }
    }
    
    /**
     * Also asks the player itself, so this turns false as soon as the media stops, even before the
     * state field changes.
     */
    public boolean isPlaying() {
        return (mPlayerState == PLAYER_STATE_PLAYING && mPlayer != null 
                   && mPlayer.isPlaying());
    }

    public void setPlayVolume(float volume) {
        mPlayVolume = volume;
    }
    
    /**
     * Any recorder error or info event, including reaching the 60 s limit, stops the recording;
     * the what and extra codes are not inspected.
     */
    public static class GameVoiceRecorderListener 
                  implements android.media.MediaRecorder.OnErrorListener,
                     android.media.MediaRecorder.OnInfoListener {
        public static final int SUCCESS = 0;
        public static final int ERROR = 1;
        public static final int PAUSE = 2;
        @SuppressWarnings("unused")
        public static final int MAX_FILESIZE = 3;
        public static final int MAX_DURATION = 4;
        public static final int INTERRUPT = 5;
        public static final int UNKNOWN = 6;
        
        private Record mRecord = null;
        
        GameVoiceRecorderListener(Record record) {
            mRecord = record;
        }
        
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            Log.e("Messiah Record", "native-recorder: record receive error msg.");
            mRecord.stopRecord();
        }
        
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            Log.e("Messiah Record", "native-recorder: record receive info msg.");
            mRecord.stopRecord();
        }
    }

    /**
     * Routes player events back to the owning Record.
     */
    public static class GameVoicePlayerListener 
                  implements android.media.MediaPlayer.OnInfoListener,
                     android.media.MediaPlayer.OnCompletionListener,
                         android.media.MediaPlayer.OnErrorListener {
        private Record mRecord = null;
        
        public GameVoicePlayerListener(Record record) {
            mRecord = record;
        }
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Native code is told first, then the player is reset to idle.
            NativePlayRecordingFinishCallback();
            mRecord.stopPlay();
        }
        
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true marks the error as handled, so MediaPlayer does not follow it with
            // onCompletion, and native code gets no finish callback.
            mRecord.stopPlay();
            return true;
        }
        
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Info events are acknowledged and otherwise ignored.
            return true;
        }
    }
}
