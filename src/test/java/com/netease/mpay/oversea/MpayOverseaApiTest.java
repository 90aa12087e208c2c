/*
 * Exercises the SDK's public calls through the example game against a fresh local API server per
 * test. The tests cover login with and without a stored account, channels turned off by missing
 * manifest ids, cancelling with back, server errors, auto login, logout with two server configs,
 * and a null callback. guestLogin is the shared way to get a stored guest: it starts a guest
 * channel login, checks the bind offer text and declines it. Results are read from game.results,
 * the stored login from a new AccountManager's LoginStore, and server.calls() shows which API
 * paths were hit.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.SignInActivity;
import com.netease.mpay.oversea.common.Config;
import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.example.MpayExample;
import com.netease.mpay.oversea.storage.LoginStore;
import com.netease.mpay.oversea.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The login SDK's jobs, called by the example game against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MpayOverseaApiTest {
    private ApiServer server;
    private MpayExample game;
    private String base;
    /**
     * Every shouldAutoLogin answer is appended here in order, so one assertion can check the whole
     * sequence.
     */
    private final List<Boolean> autoLogin = new ArrayList<>();
    private final CheckAutoLoginCallback autoLoginCallback = new CheckAutoLoginCallback() {
        @Override
        public void shouldAutoLogin(boolean value) {
            autoLogin.add(value);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new ApiServer(0);
        base = server.start();
        game = SdkHost.startGame(base);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in as a guest and declines the offer to bind the guest. */
    private String guestLogin() throws Exception {
        game.api.channelLogin(LoginType.GUEST.getValue(), game.callback);
        SdkHost.openPage(game);
        assertEquals(game.getString(R.string.netease_mpay_oversea__login_guest_bind_tips),
                shadowOf(SdkHost.answerDialog(DialogInterface.BUTTON_NEGATIVE)).getMessage().toString());
        // Waits for one more result than existed before the call, then returns that newest result.
        SdkHost.await(game, game.results.size() + 1);
        return game.results.get(game.results.size() - 1);
    }

    @Test
    public void loginWithoutAStoredAccountSignsInWithGoogleOrElseAGuest() throws Exception {
        LoginStore store = new AccountManager(game, MpayExample.APP_ID).getLoginStore();
        // With nothing stored, login opens a page whose sign-in goes through Google, and the
        // server's Google login path must be among the calls.
        game.api.login(game.callback);
        SdkHost.signIn(SdkHost.openPage(game));
        SdkHost.await(game, 1);
        assertEquals("login " + store.getLoginInfo().userId + " type " + LoginType.GOOGLE.getValue(), game.results.get(0));
        assertTrue(server.calls().contains("/api/users/login/v2/google"));

        // a Google sign-in that doesn't come through logs in a new guest instead
        store.logout();
        // cancelNext is set so the Google sign-in is cancelled, and a guest login page is then
        // expected to start from the Google page.
        SignInActivity.cancelNext = true;
        game.api.login(game.callback);
        Activity page = SdkHost.openPage(game);
        SdkHost.signIn(page);
        // the guest login page that the Google page started
        SdkHost.openPage(page);
        SdkHost.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        SdkHost.await(game, 2);
        assertEquals("login " + store.getLoginInfo().userId + " type " + LoginType.GUEST.getValue(), game.results.get(1));
    }

    @Test
    public void aChannelWithoutItsIdInTheManifestIsOff() throws Exception {
        // The package's applicationInfo is changed in place: a null metaData drops every channel
        // id, and the finally block puts the saved bundle back for other tests.
        ApplicationInfo app = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo;
        Bundle ids = app.metaData;
        app.metaData = null;
        try {
            game.api.presentAccountSwitch(game.callback);
            Activity page = SdkHost.openPage(game);
            GridView grid = (GridView) page.findViewById(R.id.netease_mpay_oversea__login_channel_list);
            List<String> labels = new ArrayList<>();
            // Each cell is built from the adapter and its label read; channels missing from the
            // expected labels, Google among them, are the ones turned off.
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                View cell = grid.getAdapter().getView(i, null, grid);
                labels.add(((TextView) cell.findViewById(R.id.netease_mpay_oversea__switch_channel_text)).getText().toString());
            }
            assertEquals("[Facebook, Steam, Amazon, DMM, PlayStation, Migrate code]", labels.toString());
            // Back closes the switch page, which accounts for result 1 before the login below
            // produces result 2.
            page.onBackPressed();
            // with Google off, a login without a stored account is a guest's
            game.api.login(game.callback);
            SdkHost.openPage(game);
            SdkHost.answerDialog(DialogInterface.BUTTON_NEGATIVE);
            SdkHost.await(game, 2);
            assertTrue(game.results.get(1), game.results.get(1).endsWith(" type " + LoginType.GUEST.getValue()));
        } finally {
            app.metaData = ids;
        }
    }

    @Test
    public void backOnTheLoginPageReportsTheCancel() throws Exception {
        game.api.login(game.callback);
        SdkHost.awaitPage(game);
        Activity page;
        // The lock is released only after the back press, so the cancel is reported while the
        // login request is still pending.
        synchronized (server) {
            // the server answers nothing while the test holds it, so the login is still running
            page = SdkHost.openPage(game);
            page.onBackPressed();
        }
        SdkHost.await(game, 1);
        assertEquals("failure 1002 Login was cancelled.", game.results.get(0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void serverErrorDuringLoginShowsTheErrorAndReportsItsCode() throws Exception {
        guestLogin();
        LoginStore store = new AccountManager(game, MpayExample.APP_ID).getLoginStore();
        LoginInfo stored = store.getLoginInfo();
        // A token the server rejects makes the next login fail with the server's message, which is
        // shown in a dialog and reported with code 1002.
        stored.token = "stale";
        store.saveLogin(stored);
        game.api.login(game.callback);
        SdkHost.openPage(game);
        AlertDialog dialog = SdkHost.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Login token is no longer valid", shadowOf(dialog).getMessage().toString());
        SdkHost.await(game, 2);
        assertEquals("failure 1002 Login token is no longer valid", game.results.get(1));
    }

    @Test
    public void autoLoginBringsTheStoredUserBackWithoutAPage() throws Exception {
        // With nothing stored, autoLogin fails with code 1006 and an empty message and starts no
        // activity.
        game.api.autoLogin(game.callback);
        SdkHost.await(game, 1);
        assertEquals("failure 1006 ", game.results.get(0));
        assertNull(shadowOf(game).peekNextStartedActivityForResult());

        String first = guestLogin();
        game.api.autoLogin(game.callback);
        Activity page = SdkHost.openPage(game);
        // a guest is offered a bind after each login
        SdkHost.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        SdkHost.await(game, 3);
        assertEquals(first, game.results.get(2));
        // The auto login page must add no content views, so no login screen is shown, and the
        // login must go through the sdk_token path.
        assertEquals(0, ((ViewGroup) page.findViewById(android.R.id.content)).getChildCount());
        assertTrue(server.calls().contains("/api/users/login/v2/sdk_token"));
    }

    @Test
    public void accountCallsFollowTheStoredLoginAndTheGameConfig() throws Exception {
        // The expected answers are false before any login, then true after the guest login, then
        // one per logout round: true while the config keeps the login on logout, and false once
        // apiLogout is set.
        game.api.shouldAutoLogin(autoLoginCallback);
        guestLogin();
        assertEquals(LoginType.GUEST.getValue(), game.api.getLastLoginType());
        game.api.shouldAutoLogin(autoLoginCallback);
        // a game config that neither clears the login on logout nor allows debug mode, then one that does both
        for (int allowed = 0; allowed < 2; allowed++) {
            if (allowed == 1) {
                // Both server flags switch on together, so the second round checks that logout
                // clears the login and that enableDebugMode is honoured.
                server.debugMode = server.apiLogout = true;
                // the game starts again and loads the config
                game = SdkHost.startGame(base);
            }
            game.api.logout();
            for (int i = 0; i < 30; i++) {
                SdkHost.idle();
            }
            game.api.shouldAutoLogin(autoLoginCallback);
            game.api.enableDebugMode(true);
            assertEquals(allowed == 1, Config.debugMode);
        }
        // Static Config fields are put back so later tests don't inherit debug mode or logging.
        Config.debugMode = Config.logEnabled = false;
        assertEquals("[false, true, true, false]", autoLogin.toString());
        // language is cleared first so the assertion shows that setLanguage itself stored EN.
        Config.language = null;
        game.api.setLanguage(MpayConfig.GameLanguage.EN);
        assertEquals(MpayConfig.GameLanguage.EN, Config.language);
        assertFalse(game.api.reset());
    }

    @Test
    public void aMissingCallbackIsRefused() throws Exception {
        try {
            // The null check must throw with this message and start no activity.
            game.api.login(null);
            fail();
        } catch (Exception e) {
            assertEquals("LoginCallback is null", e.getMessage());
        }
        assertNull(shadowOf(game).peekNextStartedActivityForResult());
    }
}
