/*
 * Drives GmBridgeExample through one session under Robolectric: it opens the "faq" GM page, reads
 * the URL that page was started with, marks menu "2", asks for the menus again and prints the
 * menus and red-dot ids. GmBridgeTest.settle is called after each bridge call whose answer comes
 * later, before any result is read.
 */
package com.netease.unisdk.gmbridge5.example;

import static org.robolectric.Shadows.shadowOf;

import com.netease.unisdk.gmbridge5.GmBridgeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs GmBridgeExample under Robolectric: opens a GM page, marks a menu, shows the menus and
 * prints what happened. Run: mvn -B -q test -Dtest=GmBridgeStart
 */
@RunWith(RobolectricTestRunner.class)
public class GmBridgeStart {
    @Test
    public void run() throws Exception {
        // setup() runs onCreate, onStart and onResume, so the bridge is configured and sdkOnResume
        // has run.
        ActivityController<GmBridgeExample> controller = Robolectric.buildActivity(GmBridgeExample.class).setup();
        GmBridgeExample game = controller.get();
        game.bridge.setLanguage("en");
        game.bridge.openGMPage("faq");
        GmBridgeTest.settle();
        // Reads the GM_WEBVIEW_URL extra of the activity that openGMPage started.
        System.out.println("GM page: " + shadowOf(game).getNextStartedActivity().getStringExtra("GM_WEBVIEW_URL"));
        game.bridge.receiveMessage("{\"menu_id\":\"2\"}");
        game.bridge.requestMenus();
        GmBridgeTest.settle();
        System.out.println("menus: " + game.bridge.getDataManager().getMenus());
        System.out.println("red dots: " + game.bridge.getDataManager().getRedIds());
        // Pausing and destroying the activity passes through to sdkOnPause and bridge.destroy.
        controller.pause().stop().destroy();
    }
}
