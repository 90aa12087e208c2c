package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.mpay.oversea.common.LanguageUtil;
import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.example.MpayExample;
import com.netease.mpay.oversea.stub.ApiServer;
import com.netease.mpay.oversea.stub.StoreBilling;
import com.netease.mpay.oversea.task.handlers.LoginTasks;
import com.netease.mpay.oversea.task.handlers.LoginTypeHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/** The account centre, bind, switch, role, payment, receipt and migrate-code jobs, from the example game. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final int LINE_GAME = LoginType.LINE_GAME.getValue();
    private ApiServer server;
    private String base;
    private MpayExample game;

    @Before
    public void setUp() throws Exception {
        // the LINE Game channel the game declares; its sign-in answers without a page
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString(LanguageUtil.META_LINE_GAME_CHANNEL_ID, "1650000002");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        server = new ApiServer(0);
        base = server.start();
        game = SdkHost.startGame(base);
    }

    @After
    public void tearDown() {
        game.api.enableRequestSdcardPermission(false);
        server.stop();
    }

    private String last() {
        return game.results.get(game.results.size() - 1);
    }

    private void await() throws InterruptedException {
        SdkHost.await(game, game.results.size() + 1);
    }

    /** Logs in as a guest and answers the offer to bind the guest; returns the login page. */
    private Activity guestLogin(int bindOffer) throws Exception {
        game.api.login(game.callback);
        Activity page = SdkHost.openPage(game);
        SdkHost.answerDialog(bindOffer);
        if (bindOffer == DialogInterface.BUTTON_NEGATIVE) {
            await();
        }
        return page;
    }

    private LoginInfo stored() {
        return new AccountManager(game, MpayExample.APP_ID).getLoginStore().getLoginInfo();
    }

    /** Runs the page the parent started until it finishes, and hands its result back. */
    private Activity runChild(Activity parent) throws InterruptedException {
        Activity child = SdkHost.openPage(parent);
        for (int i = 0; i < 500 && !child.isFinishing(); i++) {
            SdkHost.idle();
        }
        System.out.println("CHILD " + child.getIntent().getStringExtra("page") + child.isFinishing() + " " + shadowOf(child).getResultCode() + " " + shadowOf(child).getResultIntent() + " " + server.calls()
            + (ShadowAlertDialog.getLatestAlertDialog() == null ? "" : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        return child;
    }

    /** Taps a grid entry as a user would, past the pages' double-tap guard. */
    private void tap(GridView grid, int position) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        grid.getAdapter().getView(position, null, grid).performClick();
    }

    /** Taps the grid entry of a login type. */
    private void tap(GridView grid, LoginType type) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            System.out.println("ITEM " + i + " " + ((LoginTypeHolder<?>) grid.getAdapter().getItem(i)).loginType);
            if (((LoginTypeHolder<?>) grid.getAdapter().getItem(i)).loginType == type) {
                tap(grid, i);
            }
        }
    }

    private GridView awaitGrid(Activity page, int id) throws InterruptedException {
        GridView grid = page.findViewById(id);
        for (int i = 0; i < 500 && (grid.getAdapter() == null || grid.getVisibility() != View.VISIBLE); i++) {
            SdkHost.idle();
        }
        return grid;
    }

    @Test
    public void userCentreShowsTheServersUserAndOpensItsEntries() throws Exception {
        game.api.channelLogin(LINE_GAME, game.callback);
        SdkHost.openPage(game);
        await();
        game.api.openUserCenter(game.callback);
        Activity centre = SdkHost.openPage(game);
        GridView grid = awaitGrid(centre, R.id.netease_mpay_oversea__user_center_entry_list);
        assertEquals("ID: " + game.user.uid, ((TextView) centre.findViewById(R.id.netease_mpay_oversea__id)).getText().toString());
        String nickname = ((TextView) centre.findViewById(R.id.netease_mpay_oversea__nickname)).getText().toString();
        assertTrue(nickname, nickname.startsWith("line_game "));
        // switch, bind, new game, log out, help page
        assertEquals(5, grid.getAdapter().getCount());
        int[] entries = {0, 1, 4};
        String[] pages = {"SELECT_SWITCH 9", "SELECT_BIND 8", "WEB_VIEW 12"};
        for (int i = 0; i < entries.length; i++) {
            tap(grid, entries[i]);
            ShadowActivity.IntentForResult started = shadowOf(centre).getNextStartedActivityForResult();
            assertEquals(pages[i], started.intent.getStringExtra("page") + " " + started.requestCode);
            Object task = started.intent.getSerializableExtra("data");
            if (i == 0) {
                assertTrue(((LoginTasks.SwitchAccountTask) task).allowSwitch);
            } else if (i == 2) {
                assertEquals(base + "/api/help/review", ((LoginTasks.WebLoginTask) task).accountName);
            }
        }
        centre.onBackPressed();
        await();
        assertEquals("closed null", last());
    }

    @Test
    public void theBindCentreBindsAChannelToTheGuest() throws Exception {
        game.api.openBindCenter(game.callback);
        SdkHost.answerDialog(DialogInterface.BUTTON_POSITIVE);
        await();
        assertEquals("failure 1003 " + game.getString(R.string.netease_mpay_oversea__bind_error_required_login), last());

        // a new guest is offered the bind centre
        game.api.login(game.callback);
        Activity loginPage = SdkHost.openPage(game);
        assertEquals(game.getString(R.string.netease_mpay_oversea__login_guest_bind_tips),
                shadowOf(SdkHost.answerDialog(DialogInterface.BUTTON_POSITIVE)).getMessage().toString());
        Activity centre = SdkHost.openPage(loginPage);
        tap(awaitGrid(centre, R.id.netease_mpay_oversea__bind_channel_list), LoginType.LINE_GAME);
        runChild(centre);
        // the list is loaded again for the bound user before the centre closes
        for (int i = 0; i < 500 && Collections.frequency(server.calls(), "/api/games/user/info") < 2; i++) {
            SdkHost.idle();
        }
        centre.onBackPressed();
        await();
        assertEquals("login " + stored().userId + " type " + LINE_GAME, last());
        assertEquals("[1, 6]", Arrays.toString(game.user.boundTypes));
        assertTrue(server.calls().contains("/api/users/login/v2/line_v1"));
    }

    @Test
    public void bindAndUnbindAChannelOfTheGuest() throws Exception {
        guestLogin(DialogInterface.BUTTON_NEGATIVE);
        String uid = stored().userId;
        game.api.bind(LINE_GAME, game.bindCallback);
        SdkHost.openPage(game);
        await();
        assertEquals("bound " + uid + " types [1, 6]", last());
        game.api.unBind(LINE_GAME, game.unBindCallback);
        await();
        assertEquals("unbound " + uid + " types [1]", last());
        // the server refuses to unbind a channel that is not bound
        game.api.unBind(LINE_GAME, game.unBindCallback);
        SdkHost.answerDialog(DialogInterface.BUTTON_POSITIVE);
        await();
        assertEquals("unbind failure 3005 This account type can't be unbound", last());
    }
}
