/*
 * Checks under Robolectric that the CCChat singleton refuses calls with -1 before StartCCMini and
 * answers 0 afterwards. Its JSON results reach the engine as OnGetJsonDataCallback calls, and it
 * reports a closed event once the launching activity is destroyed.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CCChatTest {
    @Test
    public void voiceEngineAnswersOnlyOnceStarted() {
        ActivityController<MessiahActivity> launcher = Robolectric.buildActivity(MessiahActivity.class).setup();
        CCChat chat = CCChat.getInstance();
        assertEquals(-1, chat.ControlMini("{\"cmd\":\"join\"}", 14));
        assertEquals(-1, chat.SetAudioFormat(1));

        assertEquals(0, chat.StartCCMini(true));
        assertEquals(0, chat.ControlMini("{\"cmd\":\"join\"}", 14));
        // Only the start of the callback is fixed, so its second argument is not pinned by this
        // check.
        assertTrue(EngineTest.lastCall("CCChat.OnGetJsonDataCallback")
                .startsWith("CCChat.OnGetJsonDataCallback({\"cmd\":\"join\",\"ret\":0}, "));
        assertEquals(0, chat.SetAudioFormat(1));
        chat.GetJsonData();
        assertEquals("CCChat.OnGetJsonDataCallback({\"event\":\"audioFormat\",\"type\":1}, 0)",
                EngineTest.lastCall("CCChat.OnGetJsonDataCallback"));

        // Destroying the activity ends the session, so the next GetJsonData reports the closed
        // event.
        launcher.destroy();
        chat.GetJsonData();
        assertEquals("CCChat.OnGetJsonDataCallback({\"event\":\"closed\"}, 0)", EngineTest.lastCall("CCChat.OnGetJsonDataCallback"));
    }
}
