package com.netease.messiah;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game under Robolectric: launches MessiahActivity, makes the engine's calls into its
 * helpers and prints what the engine stand-in received. Run: mvn -B -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void run() {
        MessiahActivity activity = Robolectric.buildActivity(MessiahActivity.class).setup().get();
        Font.getInstance().CreateTextBitmap('G', 24);
        Push.newAlarm("daily", "reminder", "Come back", "");
        String clip = activity.getCacheDir() + "/clip.amr";
        Record.getInstance().startNativeRecording(clip);
        Record.getInstance().endNativeRecording();
        for (String call : EngineTest.engineCalls()) {
            System.out.println("engine <- " + call);
        }
    }
}
