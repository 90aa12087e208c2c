/*
 * Drives the example game through channel logins against a local API server started fresh for each
 * test, and checks three things: the result strings the game records, the request paths the server
 * saw, and the login that AccountManager stores. channelLogin is the shared path. It starts a
 * login through game.api, lets signIn complete whichever page opened (a web form answered through
 * the JavaScript bridge, or the channel's sign-in page), declines the bind dialog for guests, and
 * reads the next result. Other tests cover the account-switch grid, migrate codes, cancelled or
 * unsupported channels, third-party credential checks and Google service error dialogs. tearDown
 * puts back the static GoogleApiAvailability.status and Config.logEnabled that some tests change.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import com.facebook.login.LoginActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.GoogleApiAvailability;
import com.netease.mpay.oversea.common.Config;
import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.example.MpayExample;
import com.netease.mpay.oversea.stub.ApiServer;
import com.netease.mpay.oversea.task.handlers.LoginTypeHolder;
import com.netease.mpay.oversea.task.handlers.MpayActivity;
import com.netease.mpay.oversea.task.handlers.MpayUserCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Logins through each channel, with the channels' sign-in SDK stand-ins, from the example game. */
@RunWith(RobolectricTestRunner.class)
public class ChannelLoginTest {
    private ApiServer server;
    private MpayExample game;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer(0);
        // start() returns the base URL that is handed to startGame and later used to build the
        // URLs the tests fetch directly.
        base = server.start();
        game = SdkHost.startGame(base);
    }

    @After
    public void tearDown() {
        // These are static fields: googleServiceErrorsReachTheirDialogs sets the status and the
        // migrate code test turns logging on, so resetting them here keeps later tests from
        // inheriting either.
        GoogleApiAvailability.status = 0;
        Config.logEnabled = false;
        server.stop();
    }

    /** Runs a channel login: the SDK's page, then the channel's own sign-in page or web page. */
    private String channelLogin(LoginType type) throws Exception {
        // done is the size the results list reaches once this login answers; with 2 results
        // already recorded, done is 3 and the answer is read back at index 2.
        int done = game.results.size() + 1;
        game.api.channelLogin(type.getValue(), game.callback);
        // The activity openPage returns goes to signIn, which chooses the web or native path from
        // the page's layout.
        signIn(SdkHost.openPage(game), type);
        if (type == LoginType.GUEST) {
            // A guest login raises the bind offer dialog, and the negative button declines it so
            // the login can finish.
            SdkHost.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        }
        SdkHost.await(game, done);
        return game.results.get(done - 1);
    }

    private void signIn(Activity page, LoginType type) throws Exception {
        // findViewById gives null when the page has no SDK webview, and that null is what selects
        // the native sign-in branch.
        WebView web = page.findViewById(R.id.netease_mpay_oversea__webview);
        if (web != null) {
            // The appended field names the account after the type, for example LoginType.LINE
            // gives &account=line-player, so each channel's web login yields its own user.
            submitWebPage(web, "&account=" + type.name().toLowerCase() + "-player");
        } else if (type != LoginType.LINE_GAME && type != LoginType.GUEST) {
            SdkHost.signIn(page);
        }
    }

    /** Sends the web page's form with the field filled in; the page hands the answer to the bridge. */
    private static void submitWebPage(WebView web, String field) throws Exception {
        // The page's last loaded URL plus the field is fetched directly rather than through the
        // WebView, and the response body becomes the login answer.
        userLogin(web, SdkHost.fetch(shadowOf(web).getLastLoadedUrl() + field));
    }

    /** Hands the page's login answer to the bridge. */
    private static void userLogin(WebView web, String answer) throws Exception {
        // Looks up the object registered on the WebView under NMOJSBridgeNative and calls its
        // onUserLogin(String) by reflection, as the page's script would; setAccessible lets the
        // call through even if the bridge class is not public.
        Object bridge = shadowOf(web).getJavascriptInterface("NMOJSBridgeNative");
        Method onUserLogin = bridge.getClass().getMethod("onUserLogin", String.class);
        onUserLogin.setAccessible(true);
        onUserLogin.invoke(bridge, answer);
    }

    @Test
    public void eachChannelLogsInTheServersUserForIt() throws Exception {
        // GOOGLE appears twice, at indexes 1 and 9, and paths lines up with types index for index,
        // giving the server path each login must hit last.
        LoginType[] types = {LoginType.FACEBOOK, LoginType.GOOGLE, LoginType.TWITTER, LoginType.LINE, LoginType.LINE_GAME,
                LoginType.DMM, LoginType.AMAZON, LoginType.STEAM, LoginType.PSN, LoginType.GOOGLE, LoginType.GUEST};
        String[] paths = {"facebook", "google", "twitter", "line", "line_v1", "dmm", "amazon", "steam/login", "psn/login",
                "google", "guest"};
        List<String> users = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            // the second Google login signs in through Play Games
            server.googleApiType = i == 9 ? "games" : null;
            String result = channelLogin(types[i]);
            // A fresh AccountManager reads the login the SDK just stored, so the result string is
            // checked against the stored user id.
            String userId = new AccountManager(game, MpayExample.APP_ID).getLoginStore().getLoginInfo().userId;
            assertEquals("login " + userId + " type " + types[i].getValue(), result);
            List<String> calls = server.calls();
            // Only the last server call is checked, so calls made earlier in the login don't
            // matter; that call is also the assertion message.
            assertTrue(calls.get(calls.size() - 1), calls.get(calls.size() - 1).endsWith("/" + paths[i]));
            users.add(userId);
        }
        // the same Google user comes back from the server through both Google sign-ins
        assertEquals(users.get(1), users.get(9));
        // Eleven logins with one repeated Google user must give ten distinct ids, which is
        // types.length - 1.
        assertEquals(types.length - 1, new HashSet<>(users).size());
    }

    @Test
    public void theSelectLoginScreenLogsInThroughTheChosenChannel() throws Exception {
        // presentAccountSwitch opens the selection page whose grid holds LoginTypeHolder items.
        game.api.presentAccountSwitch(game.callback);
        Activity select = SdkHost.openPage(game);
        GridView channels = select.findViewById(R.id.netease_mpay_oversea__login_channel_list);
        // a tap is taken only half a second after the last one, as on a device that has been up a while
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Each item whose holder's loginType is LINE gets a click on a cell view built straight
        // from the adapter.
        for (int i = 0; i < channels.getCount(); i++) {
            if (((LoginTypeHolder<?>) channels.getAdapter().getItem(i)).loginType == LoginType.LINE) {
                channels.getAdapter().getView(i, null, channels).performClick();
            }
        }
        // The click starts the LINE page from the select page, so the page is looked up from
        // select rather than from game.
        Activity page = SdkHost.openPage(select);
        signIn(page, LoginType.LINE);
        // At most 500 idle rounds, so a page that never finishes still ends the loop and the
        // assertions below fail.
        for (int i = 0; i < 500 && !page.isFinishing(); i++) {
            SdkHost.idle();
        }
        // The page's result code and intent are delivered to select through its shadow, which is
        // how the select page receives the login's outcome here.
        shadowOf(select).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        SdkHost.await(game, 1);
        String userId = new AccountManager(game, MpayExample.APP_ID).getLoginStore().getLoginInfo().userId;
        assertEquals("login " + userId + " type " + LoginType.LINE.getValue(), game.results.get(0));
    }

    @Test
    public void theMigrateCodePageLogsInTheCodesUser() throws Exception {
        // A LINE login first gives an owner, and the server's generate page then issues a migrate
        // code for that user and device.
        channelLogin(LoginType.LINE);
        AccountManager accounts = new AccountManager(game, MpayExample.APP_ID);
        String owner = accounts.getLoginStore().getLoginInfo().userId;
        String page = SdkHost.fetch(base + "/user_center/migrate_code/generate?user_id=" + owner
                + "&device_id=" + accounts.getDeviceStore().getDeviceInfo().deviceId);
        // The regex keeps the word characters after "Your migrate code:", and (?s) lets .* cross
        // line breaks; if the text is absent, replaceAll returns the whole page unchanged.
        String code = page.replaceAll("(?s).*Your migrate code: (\\w+).*", "$1");
        // Logging out means the migrate code login starts with no stored login.
        accounts.getLoginStore().logout();

        // Logging is on so the token check at the end has log lines to scan; tearDown turns it
        // back off.
        Config.logEnabled = true;
        game.api.migrateCodeLogin(game.callback);
        WebView web = SdkHost.openPage(game).findViewById(R.id.netease_mpay_oversea__webview);
        // an answer that is not a login object is refused with the error dialog
        userLogin(web, "[]");
        assertEquals(game.getString(R.string.netease_mpay_oversea__user_center_login_error),
                shadowOf(SdkHost.answerDialog(DialogInterface.BUTTON_POSITIVE)).getMessage().toString());
        // The second attempt sends the real code, and its dialog is confirmed before the second
        // result is awaited.
        submitWebPage(web, "&code=" + code);
        SdkHost.answerDialog(DialogInterface.BUTTON_POSITIVE);
        SdkHost.await(game, 2);
        // Only the prefix is checked: the code's user must be the owner, whatever type follows.
        assertTrue(game.results.get(1), game.results.get(1).startsWith("login " + owner + " "));
        // the SDK's log keeps the new login's token out
        String token = accounts.getLoginStore().getLoginInfo().token;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(token));
        }
    }

    @Test
    public void aCancelledSignInReportsTheChannelsErrorAndAnUnknownTypeIsRefused() throws Exception {
        // With cancelNext set, the Facebook sign-in is expected to be cancelled; the error dialog
        // is then confirmed and the result must carry code 1002 and the Facebook connect error
        // text.
        LoginActivity.cancelNext = true;
        game.api.channelLogin(LoginType.FACEBOOK.getValue(), game.callback);
        SdkHost.signIn(SdkHost.openPage(game));
        SdkHost.answerDialog(DialogInterface.BUTTON_POSITIVE);
        SdkHost.await(game, 1);
        assertEquals("failure 1002 " + game.getString(R.string.netease_mpay_oversea__login_facebook_connect_err), game.results.get(0));

        // DMM's error result may come without its error extras
        game.api.channelLogin(LoginType.DMM.getValue(), game.callback);
        Activity page = SdkHost.openPage(game);
        SdkHost.awaitPage(page);
        // The activity the page started for result receives result code 238499 with an empty
        // Intent, so the result carries none of the error extras.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, 238499, new Intent());
        SdkHost.answerDialog(DialogInterface.BUTTON_POSITIVE);
        SdkHost.await(game, 2);
        // Only the part up to A( is fixed, so the rest of the message is not checked.
        String dmmError = "failure 1002 " + game.getString(R.string.netease_mpay_oversea__login_dmm_connect_err) + "A(";
        assertTrue(game.results.get(1), game.results.get(1).startsWith(dmmError));

        // No page is opened and no dialog is answered before the third result is awaited, which is
        // the refusal of the unknown type.
        game.api.channelLogin(LoginType.INHERIT.getValue(), game.callback);
        SdkHost.await(game, 3);
        assertEquals("failure 1002 " + game.getString(R.string.netease_mpay_oversea__login_channel_not_support), game.results.get(2));
    }

    @Test
    public void aLoginPageStartedWithoutItsTaskCloses() {
        // Each page is built straight from an Intent that has only its page extra, outside any
        // login started through game.api, and both must already be finishing once setup returns.
        Intent login = new Intent(game, MpayActivity.class).putExtra("page", "GUEST");
        Intent web = new Intent(game, MpayUserCenterActivity.class).putExtra("page", "WEB_VIEW");
        assertTrue(Robolectric.buildActivity(MpayActivity.class, login).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(MpayUserCenterActivity.class, web).setup().get().isFinishing());
    }

    @Test
    public void credentialsAnswerForASignedInChannelOnly() throws Exception {
        final List<String> answers = new ArrayList<>();
        // Both callbacks append to answers in the order they fire, so the final list checks the
        // order as well as the content.
        SyncApiAuthCallback credentials = new SyncApiAuthCallback() {
            @Override
            public void onSuccess(String uid, String token) {
                answers.add("credentials " + uid);
            }

            @Override
            public void onFailure(int code) {
                answers.add("no credentials " + code);
            }
        };
        CheckApiAuthCallback valid = new CheckApiAuthCallback() {
            @Override
            public void isAuthValid(int code, boolean isValid) {
                answers.add("valid " + code + " " + isValid);
            }
        };
        // LINE_GAME is signed in and then queried, expecting its credentials and a valid answer
        // with code 300.
        channelLogin(LoginType.LINE_GAME);
        assertTrue(game.api.getThirdPartyCredentials(LoginType.LINE_GAME.getValue(), credentials));
        assertTrue(game.api.isThirdPartyAuthValid(LoginType.LINE_GAME.getValue(), valid));
        channelLogin(LoginType.FACEBOOK);
        // Facebook's own session is logged out after the SDK login, so the Facebook queries must
        // come back as "no credentials 204" and "valid 303 false".
        LoginManager.getInstance().logOut();
        game.api.getThirdPartyCredentials(LoginType.FACEBOOK.getValue(), credentials);
        game.api.isThirdPartyAuthValid(LoginType.FACEBOOK.getValue(), valid);
        // Twenty idle rounds let the queued callbacks run before the list is read.
        for (int i = 0; i < 20; i++) {
            SdkHost.idle();
        }
        // The uid is not known in advance, so it is cut from the first answer and built into the
        // expected list.
        String mid = answers.get(0).substring("credentials ".length());
        assertEquals("[credentials " + mid + ", valid 300 true, no credentials 204, valid 303 false]", answers.toString());
    }

    @Test
    public void googleServiceErrorsReachTheirDialogs() throws Exception {
        // codes and texts line up by index: status 1 expects the unsupported text, 3 the disabled
        // text and 2 the update text, and each message ends with its code in parentheses.
        int[] codes = {1, 3, 2};
        int[] texts = {R.string.netease_mpay_oversea__login_google_unsupported, R.string.netease_mpay_oversea__login_google_service_disabled,
                R.string.netease_mpay_oversea__login_google_service_need_update};
        for (int i = 0; i < codes.length; i++) {
            GoogleApiAvailability.status = codes[i];
            game.api.channelLogin(LoginType.GOOGLE.getValue(), game.callback);
            SdkHost.openPage(game);
            // the settings and store dialogs are left with their cancel button
            String message = shadowOf(SdkHost.answerDialog(i == 0 ? DialogInterface.BUTTON_POSITIVE
                    : DialogInterface.BUTTON_NEGATIVE)).getMessage().toString();
            assertEquals(game.getString(texts[i]) + " (" + codes[i] + ")", message);
            // Clears the recorded dialogs so this round's dialog doesn't carry over into the next.
            ShadowAlertDialog.reset();
        }
    }
}
