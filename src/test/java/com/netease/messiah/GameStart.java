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
        // Starting the activity is what registers the helpers with the engine, so it comes before
        // any helper call.
        MessiahActivity activity = Robolectric.buildActivity(MessiahActivity.class).setup().get();
        Font.getInstance().CreateTextBitmap('G', 24);
        Push.newAlarm("daily", "reminder", "Come back", "");
        String clip = activity.getCacheDir() + "/clip.amr";
        Record.getInstance().startNativeRecording(clip);
        Record.getInstance().endNativeRecording();
        // selectPhoto answers for the path set here, so it is set first.
        Photo.initPath(activity.getFilesDir().getPath());
        Photo.getInstance().selectPhoto(true);
        Social.getInstance().shareToFriend(Social.SOCIAL_TWITTER, "zhdld", "Come and play", "", "", "", false);
        CCChat.getInstance().StartCCMini(false);
        CCChat.getInstance().ControlMini("{\"cmd\":\"join\"}", 14);
        CCChat.getInstance().CloseCCMini();
        CCLive.getInstance().ControlLiveMsg("{\"cmd\":\"enter\"}", 15);
        Dump.getInstance().postOther("start", "game started");
        // Prints every call the engine received, in order, including the registrations made at
        // start.
        for (String call : EngineTest.engineCalls()) {
            System.out.println("engine <- " + call);
        }
    }
}
