/*
 * Checks the Dump crash-report helper. With the four messiah.* system properties set, launching
 * the activity installs AndroidCrashHandler as the default handler, and each post sends a
 * multipart body to a local HttpServer that queues it for report to read. Without the properties,
 * the helper answers with an empty string and a null map. After every test the properties are
 * cleared and the server is stopped, so each test starts from its own configuration.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DumpTest {
    /**
     * Values are set by index from a parallel array below, so both arrays must keep the same
     * order.
     */
    private static final String[] CONFIG = {"messiah.projectId", "messiah.appKey", "messiah.engineVersion", "messiah.uploadUrl"};
    /**
     * Filled on the server's handler thread and read on the test thread, hence a blocking queue.
     */
    private final BlockingQueue<String> reports = new LinkedBlockingQueue<String>();
    private HttpServer server;

    @After
    public void stop() {
        for (String key : CONFIG) {
            System.clearProperty(key);
        }
        if (server != null) {
            server.stop(0);
        }
    }

    private String report() throws InterruptedException {
        // Waits up to ten seconds for one upload; a null means none arrived, and the test fails.
        String body = reports.poll(10, TimeUnit.SECONDS);
        assertTrue(body != null);
        return body;
    }

    @Test
    public void reportsReachTheUploadServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                // A length of -1 sends the 200 status with no response body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
        String[] values = {"p1", "key1", "2.0", "http://127.0.0.1:" + server.getAddress().getPort() + "/upload"};
        for (int i = 0; i < CONFIG.length; i++) {
            System.setProperty(CONFIG[i], values[i]);
        }
        // Launching the activity is what reads the properties, so they have to be set before this
        // line.
        Robolectric.buildActivity(MessiahActivity.class).setup();
        Dump dump = Dump.getInstance();
        assertSame(AndroidCrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        dump.setEntityParam("role", "hero");
        dump.postScriptError("main", "traceback one");
        String body = report();
        // Each field is a multipart part: the name line, a blank CRLF line, then the value.
        for (String part : new String[] {"name=\"project\"\r\n\r\np1", "name=\"appkey\"\r\n\r\nkey1", "name=\"role\"\r\n\r\nhero",
                "filename=\"main.script\"", "traceback one"}) {
            assertTrue(part, body.contains(part));
        }
        dump.postScriptErrorWithIdentifier("id7", "traceback two");
        body = report();
        assertTrue(body.contains("name=\"identify\"\r\n\r\nid7") && body.contains("filename=\"id7.script\""));
        dump.postOther("lag", "slow frame");
        body = report();
        assertTrue(body.contains("OTHER") && body.contains("filename=\"lag.other\"") && body.contains("slow frame"));
        dump.postOtherWithIdentifier("id8", "note");
        body = report();
        assertTrue(body.contains("name=\"identify\"\r\n\r\nid8") && body.contains("filename=\"id8.other\""));

        assertTrue(dump.getDeviceInfo().contains("Android"));
        assertEquals("35", dump.getDeviceInfoDict().get("sdk_int"));
    }

    @Test
    public void withoutConfigReportingStaysOff() {
        Dump.isInitialized = false; // a fresh process: an earlier launch in this JVM may have set it
        Robolectric.buildActivity(MessiahActivity.class).setup();
        // An empty string and a null map are the answers of an uninitialised Dump.
        assertEquals("", Dump.getInstance().getDeviceInfo());
        assertNull(Dump.getInstance().getDeviceInfoDict());
        assertTrue(EngineTest.engineCalls().contains("Dump.NativeRegisterClass()"));
    }
}
