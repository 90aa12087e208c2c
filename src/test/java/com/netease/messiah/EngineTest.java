/*
 * Launches MessiahActivity under Robolectric and calls the Font, Push and Record helpers in the
 * way the engine does, checking what each helper reports back. Reports are read from ShadowLog
 * entries tagged MessiahEngine. engineCalls lists their messages in order, lastCall picks the
 * latest one with a given prefix, and the other messiah tests use both.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The engine's calls into its Java helpers, made on the launcher as the engine makes them. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    private MessiahActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MessiahActivity.class).setup().get();
    }

    /** What the engine stand-in was told, in order. */
    static List<String> engineCalls() {
        List<String> calls = new ArrayList<>();
        // Reads the log afresh on each call, so the list holds everything logged so far.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MessiahEngine")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /**
     * Scans the whole list and keeps overwriting found, so the latest match wins; returns null
     * when no call starts with prefix.
     */
    static String lastCall(String prefix) {
        String found = null;
        for (String call : engineCalls()) {
            if (call.startsWith(prefix)) {
                found = call;
            }
        }
        return found;
    }

    @Test
    public void startRegistersHelpers() {
        List<String> calls = engineCalls();
        assertTrue(calls.contains("Font.NativeRegisterClass()"));
        assertTrue(calls.contains("Push.NativeRegisterClass()"));
        assertTrue(calls.contains("Record.NativeRegisterClass()"));
    }

    @Test
    public void fontRendersGlyphAsWhitePixels() {
        Font.getInstance().CreateTextBitmap('A', 32);
        // The message carries the width, the height, the buffer size and a count of drawn pixels.
        Matcher m = Pattern.compile("Font.nativeInitBitmapDC\\((\\d+), (\\d+), (\\d+) bytes, (\\d+) drawn\\)")
                .matcher(lastCall("Font.nativeInitBitmapDC"));
        assertTrue(m.matches());
        int width = Integer.parseInt(m.group(1));
        int height = Integer.parseInt(m.group(2));
        assertTrue(width > 0 && height > 0);
        // Four bytes per pixel, so a 20 by 24 glyph would need 1920 bytes.
        assertEquals(width * height * 4, Integer.parseInt(m.group(3)));
        assertTrue(Integer.parseInt(m.group(4)) > 0);

        Font.getInstance().CreateTextBitmap('A', 0);
        // Size 0 gives a 0 by 0 bitmap with nothing drawn, yet the buffer is still one byte long.
        assertEquals("Font.nativeInitBitmapDC(0, 0, 1 bytes, 0 drawn)", lastCall("Font.nativeInitBitmapDC"));
    }

    @Test
    public void pushCallsAnswerAsDocumented() {
        assertEquals("", Push.getPushDevId());
        assertTrue(Push.newAlarm("a", "title", "text", "sound"));
        assertTrue(Push.setOnceLater("a", 60));
        assertTrue(Push.removeAllAlarms());
    }

    @Test
    public void recordsThenPlaysClip() throws Exception {
        File clip = new File(activity.getCacheDir(), "voice.amr");
        Record record = Record.getInstance();
        assertTrue(record.startNativeRecording(clip.getPath()));
        assertTrue(record.isNativeRecording());
        assertEquals(0.0f, record.getAmplitude(), 0.0f);
        record.endNativeRecording();
        assertFalse(record.isNativeRecording());

        // createNewFile succeeding shows that recording left no file here, so the test makes one
        // for playback.
        assertTrue(clip.createNewFile());
        // Every data source becomes a 500 ms clip with no preparation delay, so idling the main
        // looper for one second completes playback.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(500, 0);
            }
        });
        record.playNativeRecording(clip.getPath(), 0.5f);
        assertTrue(record.isPlaying());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Completion arrives as the finish callback, the latest call that starts with
        // Record.Native.
        assertEquals("Record.NativePlayRecordingFinishCallback()", lastCall("Record.Native"));
        assertFalse(record.isPlaying());
    }
}
