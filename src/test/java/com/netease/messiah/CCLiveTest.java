/*
 * Drives the CCLive singleton under Robolectric, playing a local file and an HTTP stream served by
 * a local HttpServer. It checks the OnNotify, OnVbrsUpdate and message-queue results the engine
 * receives, which are read through EngineTest.engineCalls. waitFor polls those calls because
 * playback notifications arrive asynchronously.
 */
package com.netease.messiah;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCLiveTest {
    private MessiahActivity activity;
    private CCLive live;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MessiahActivity.class).setup().get();
        live = CCLive.getInstance();
    }

    /** Waits for the engine's n-th call equal to call. */
    private static void waitFor(String call, int n) throws InterruptedException {
        // Polls up to 500 times at 20 ms, about ten seconds, then asserts the exact count, so more
        // than n matching calls fails just as too few does.
        for (int i = 0; i < 500 && Collections.frequency(EngineTest.engineCalls(), call) < n; i++) {
            Thread.sleep(20);
        }
        assertEquals(n, Collections.frequency(EngineTest.engineCalls(), call));
    }

    @Test
    public void localVideoPlaysIntoTextureWithItsOptions() throws Exception {
        File video = new File(activity.getCacheDir(), "intro.mp4");
        FileOutputStream out = new FileOutputStream(video);
        // Ten thousand zero bytes are enough for the file to exist with content.
        out.write(new byte[10000]);
        out.close();

        live.SetLoopCount(2);
        // A second start of the same video while the first is active must return 0 rather than 1.
        assertEquals(1, live.StartLiveWithLocalVideo(video.getPath(), 7, false));
        assertEquals(0, live.StartLiveWithLocalVideo(video.getPath(), 7, false));
        live.MuteLive(1);
        live.SetFrameDrop(1);
        live.SetAvCodecOption("threads", "2");
        live.Pause(1);
        live.Pause(0);
        waitFor("CCLive.OnNotify(android:finish:1)", 1);
        // With SetLoopCount(2) the buffer:100 notification is expected at least twice before
        // finish:1.
        assertTrue(Collections.frequency(EngineTest.engineCalls(), "CCLive.OnNotify(android:buffer:100)") >= 2);
        // The first UpdateFrame after playback reports true, and a second one straight after
        // reports false.
        assertTrue(live.UpdateFrame());
        assertFalse(live.UpdateFrame());
        live.StopLive();

        // A missing file still starts with 1; the failure only arrives afterwards, as
        // error:1:-1004.
        assertEquals(1, live.StartLiveWithLocalVideo(new File(activity.getCacheDir(), "missing.mp4").getPath(), 7, true));
        waitFor("CCLive.OnNotify(android:error:1:-1004)", 1);
        live.StopLive();
    }

    @Test
    public void liveStreamReportsItsQualityAndRoomMessagesComeBack() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/live", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Declares and sends exactly 5000 bytes, which the url notification must echo as
                // length=5000.
                exchange.sendResponseHeaders(200, 5000);
                exchange.getResponseBody().write(new byte[5000]);
                exchange.close();
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
            assertEquals(1, live.StartLive(url, "key", "token", "cid", "gid", "sid", 42L, 9, 0, true));
            waitFor("CCLive.OnNotify(android:finish:1)", 1);
            // Both arguments of the update are expected to be the stream url itself.
            assertEquals("CCLive.OnVbrsUpdate(" + url + ", " + url + ")", EngineTest.lastCall("CCLive.OnVbrsUpdate"));
            assertEquals("CCLive.OnNotify(android:url:code=200,length=5000)", EngineTest.lastCall("CCLive.OnNotify(android:url"));
            live.StopLive();
        } finally {
            server.stop(0);
        }

        // Called once with its result ignored to empty the queue, so the array asserted below
        // holds only this test's message.
        live.FetchMessage();
        assertEquals(0, live.ControlLiveMsg("{\"cmd\":\"enter\"}", 15));
        // Text that is not JSON is refused with -1 and is never queued, as the single-entry fetch
        // below shows.
        assertEquals(-1, live.ControlLiveMsg("enter", 5));
        assertArrayEquals(new Object[] {"{\"cmd\":\"enter\"}"}, live.FetchMessage());
        // Fetching empties the queue, so a second fetch gets a zero-length array.
        assertEquals(0, live.FetchMessage().length);
    }
}
