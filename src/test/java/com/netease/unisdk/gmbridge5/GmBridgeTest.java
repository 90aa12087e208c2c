/*
 * Drives GmBridge through the GmBridgeExample activity: tests call its bridge, then settle() lets
 * the bridge's worker and UI work run before views are found by tag and started activities are
 * read from the shadow. A full URL opens a page at once, while a refer waits for a token; the
 * token response also fills in the menus, and messages mark menus with red dots. The
 * ActivityController is kept so tests can pause, resume and destroy the game and see how the float
 * button and an open page respond.
 */
package com.netease.unisdk.gmbridge5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;
import com.netease.unisdk.gmbridge5.data.I18nManager;
import com.netease.unisdk.gmbridge5.example.GmBridgeExample;
import com.netease.unisdk.gmbridge5.view.LoadingDialog;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** GmBridge's jobs, called the way GmBridgeExample (the game's SDK layer) calls them. */
@RunWith(RobolectricTestRunner.class)
public class GmBridgeTest {
    /**
     * Kept from setup() so tests can drive the game's lifecycle.
     */
    private ActivityController<GmBridgeExample> controller;
    private GmBridgeExample game;

    @Before
    public void start() throws Exception {
        controller = Robolectric.buildActivity(GmBridgeExample.class).setup();
        game = controller.get();
        settle();
    }

    /** Lets the bridge's worker tasks and the UI tasks they post run. */
    public static void settle() throws InterruptedException {
        // 25 rounds of an idle plus a 20 ms sleep give worker threads about half a second; the
        // last idle runs whatever they posted during the final sleep.
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    private View view(String tag) {
        // Searches the whole window's decor view by tag.
        return game.getWindow().getDecorView().findViewWithTag(tag);
    }

    @Test
    public void opensUrlAtOnceAndReferAfterToken() throws Exception {
        game.bridge.openGMPage("https://gm.example.org/notice");
        // A full URL needs no token, so the page is started before any settle().
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(GMWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://gm.example.org/notice", page.getStringExtra("GM_WEBVIEW_URL"));

        // "faq" is a refer, so the page waits for a token. The loading dialog appears meanwhile
        // and is dismissed once the URL is built with the token and the example's role id.
        game.bridge.openGMPage("faq");
        settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("https://gm.example.org/faq?token=" + game.lastToken + "&role_id=role-1001",
                shadowOf(game).getNextStartedActivity().getStringExtra("GM_WEBVIEW_URL"));
    }

    @Test
    public void tokenResponseExpandsRequestedMenus() throws Exception {
        // The menus stay collapsed until a token response brings them.
        assertEquals(View.GONE, view("gm_expand").getVisibility());
        game.bridge.requestMenus();
        settle();
        assertEquals(View.VISIBLE, view("gm_expand").getVisibility());
        // Menu 2 opens the contact page with a token.
        view("gm_menu_2").performClick();
        settle();
        assertTrue(shadowOf(game).getNextStartedActivity().getStringExtra("GM_WEBVIEW_URL")
                .startsWith("https://gm.example.org/contact?token="));
    }

    @Test
    public void tokenFromWorkerThreadExpandsMenusAndDismissesLoading() throws Exception {
        // doRequest delivers the response from a separate thread and joins that thread, so the
        // response arrives off the main thread but before doRequest returns.
        game.bridge.setTokenRequest(new ITokenRequest() {
            @Override
            public void doRequest() {
                Thread network = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        game.bridge.setGenTokenResponse("{\"url\":\"https://gm.example.org/\",\"token\":\"t1\","
                                + "\"menus\":[{\"menu_id\":\"1\",\"name\":\"FAQ\",\"refer\":\"faq\"}]}");
                    }
                });
                network.start();
                try {
                    network.join();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        game.bridge.requestMenus();
        settle();
        assertEquals(View.VISIBLE, view("gm_expand").getVisibility());
        // The loading dialog is dismissed even though the response came from another thread.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void floatButtonFollowsVisibilityAndShowsRedDots() throws Exception {
        View floatView = view("gm_float");
        assertEquals(View.VISIBLE, floatView.getVisibility());
        controller.pause();
        // Pausing the game hides the float button.
        assertEquals(View.GONE, floatView.getVisibility());
        game.bridge.setFloatBtnVisible(false);
        // setFloatBtnVisible(false) while paused keeps the button hidden after resume.
        controller.resume();
        settle();
        assertEquals(View.GONE, floatView.getVisibility());

        game.bridge.requestMenus();
        // A single message with menu_id 2 shows the overall dot and dot 2, but not dot 1.
        game.bridge.receiveMessage("{\"menu_id\":\"2\"}");
        settle();
        assertEquals(View.VISIBLE, floatView.getVisibility());
        assertEquals(View.VISIBLE, view("gm_red").getVisibility());
        assertEquals(View.VISIBLE, view("gm_red_2").getVisibility());
        assertEquals(View.GONE, view("gm_red_1").getVisibility());
        // The "msgs" array form marks several menus at once; 1 and 3 join 2.
        game.bridge.receiveMessage("{\"msgs\":[{\"menu_id\":\"1\"},{\"menu_id\":\"3\"}]}");
        settle();
        assertEquals(View.VISIBLE, view("gm_red_1").getVisibility());

        // Malformed JSON (the array is never closed) is ignored: menu 4 is not added, and the ids
        // stay 1, 2 and 3.
        game.bridge.receiveMessage("{\"msgs\":[{\"menu_id\":\"4\"}");
        settle();
        assertEquals(new HashSet<String>(Arrays.asList("1", "2", "3")), game.bridge.getDataManager().getRedIds());
    }

    @Test
    public void languageLoadsStringsOnlyFromItsAsset() throws Exception {
        // A language with no asset leaves no strings loaded.
        game.bridge.setLanguage("xx");
        settle();
        assertNull(I18nManager.getI18nInfo());
        game.bridge.setLanguage("en");
        settle();
        assertEquals("Close", I18nManager.getI18nInfo().mFloatClose);
    }

    @Test
    public void closingPageReachesListenerAndDestroyFinishesIt() throws Exception {
        game.bridge.openGMPage("https://gm.example.org/notice");
        Intent intent = shadowOf(game).getNextStartedActivity();
        ActivityController<GMWebviewActivity> page = Robolectric.buildActivity(GMWebviewActivity.class, intent).setup();
        // The page's web view is the first child of the content view.
        WebView web = (WebView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://gm.example.org/notice", shadowOf(web).getLastLoadedUrl());
        page.get().onBackPressed();
        assertTrue(page.get().isFinishing());
        // After the back press and the page's teardown, the game counts one closed page.
        page.pause().stop().destroy();
        assertEquals(1, game.closedPages);

        page = Robolectric.buildActivity(GMWebviewActivity.class, intent).setup();
        // Destroying the game while a page is open finishes that page.
        controller.pause().stop().destroy();
        assertTrue(page.get().isFinishing());
    }
}
