/*
 * Exercises the account jobs of the example game against a local ApiServer. Each test starts the
 * server and the game through SdkHost, calls the game's api, opens the page the SDK starts,
 * answers its dialogs and waits for the string that the game's callbacks add to results. last
 * reads the newest result, await waits for one more, and the server's calls, orders and receipts
 * show what reached it. tearDown switches off the storage-permission request, which one test turns
 * on, before stopping the server.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/** The account centre, bind, switch, role, payment, receipt and migrate-code jobs, from the example game. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The numeric value of LINE_GAME, the form in which the api takes a login type.
     */
    private static final int LINE_GAME = LoginType.LINE_GAME.getValue();
    private ApiServer server;
    private String base;
    private MpayExample game;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer(0);
        // Port 0 lets the server pick a free port; the returned base is the URL the game is
        // started against.
        base = server.start();
        game = SdkHost.startGame(base);
    }

    @After
    public void tearDown() {
        game.api.enableRequestSdcardPermission(false);
        server.stop();
    }

    private String last() {
        // Throws an index error if nothing has been reported yet.
        return game.results.get(game.results.size() - 1);
    }

    private void await() throws InterruptedException {
        // The target is one more than the count at the moment of the call, so results added
        // earlier do not satisfy it.
        SdkHost.await(game, game.results.size() + 1);
    }

    /** Logs in as a guest and answers the offer to bind the guest; returns the login page. */
    private Activity guestLogin(int bindOffer) throws Exception {
        game.api.channelLogin(LoginType.GUEST.getValue(), game.callback);
        Activity page = SdkHost.openPage(game);
        SdkHost.answerDialog(bindOffer);
        // Declining the offer completes the login and reports it; accepting it goes on to the bind
        // centre, so there is no result to wait for yet.
        if (bindOffer == DialogInterface.BUTTON_NEGATIVE) {
            await();
        }
        return page;
    }

    private LoginInfo stored() {
        // Reads the login the SDK saved for this app id.
        return new AccountManager(game, MpayExample.APP_ID).getLoginStore().getLoginInfo();
    }

    /** Runs the page the parent started until it finishes (answering its question, if it asks one) and hands its result back. */
    private String runChild(Activity parent, boolean question) throws InterruptedException {
        Activity child = SdkHost.openPage(parent);
        // The question is answered with the positive button before the child runs, and its text is
        // returned for the caller to check.
        String message = question ? shadowOf(SdkHost.answerDialog(DialogInterface.BUTTON_POSITIVE)).getMessage().toString() : null;
        for (int i = 0; i < 500 && !child.isFinishing(); i++) {
            SdkHost.idle();
        }
        // Hands the finished child's result code and intent to the parent, as onActivityResult
        // would receive them, so the parent can go on.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        return message;
    }

    /** Taps a grid entry as a user would, past the pages' double-tap guard. */
    private void tap(GridView grid, int position) {
        // A one-second clock step before each tap keeps taps made in quick succession from being
        // dropped by the guard.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Clicks a freshly built row from the adapter rather than a row on screen.
        grid.getAdapter().getView(position, null, grid).performClick();
    }

    /** Taps the grid entry of a login type. */
    private void tap(GridView grid, LoginType type) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Taps every entry of that type, because the loop does not stop at the first match.
            if (((LoginTypeHolder<?>) grid.getAdapter().getItem(i)).loginType == type) {
                tap(grid, i);
            }
        }
    }

    private GridView awaitGrid(Activity page, int id) throws InterruptedException {
        GridView grid = page.findViewById(id);
        // Waits at most 500 idle rounds for an adapter and visibility, and returns the grid either
        // way.
        for (int i = 0; i < 500 && (grid.getAdapter() == null || grid.getVisibility() != View.VISIBLE); i++) {
            SdkHost.idle();
        }
        return grid;
    }

    private int count(String path) {
        return Collections.frequency(server.calls(), path);
    }

    private void awaitCall(String path, int times) throws InterruptedException {
        for (int i = 0; i < 500 && count(path) < times; i++) {
            SdkHost.idle();
        }
    }

    @Test
    public void userCentreShowsTheServersUserAndOpensItsEntries() throws Exception {
        // Logs in with LINE_GAME first, so the centre has a user to show.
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
        // Positions 0, 1 and 4 are switch, bind and help, and each must start its page with the
        // request code listed in pages.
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
                // The help page carries its URL in the web task's accountName.
                assertEquals(base + "/api/help/review", ((LoginTasks.WebLoginTask) task).accountName);
            }
        }
        // Backing out of the centre reports closed with no user.
        centre.onBackPressed();
        await();
        assertEquals("closed null", last());
    }

    @Test
    public void theBindCentreBindsAChannelToTheGuest() throws Exception {
        game.api.openBindCenter(game.callback);
        // No user is logged in yet, so the positive answer only leads to the 1003 failure.
        SdkHost.answerDialog(DialogInterface.BUTTON_POSITIVE);
        await();
        assertEquals("failure 1003 " + game.getString(R.string.netease_mpay_oversea__bind_error_required_login), last());

        // a new guest is offered the bind centre
        game.api.channelLogin(LoginType.GUEST.getValue(), game.callback);
        Activity loginPage = SdkHost.openPage(game);
        assertEquals(game.getString(R.string.netease_mpay_oversea__login_guest_bind_tips),
                shadowOf(SdkHost.answerDialog(DialogInterface.BUTTON_POSITIVE)).getMessage().toString());
        Activity centre = SdkHost.openPage(loginPage);
        GridView channels = awaitGrid(centre, R.id.netease_mpay_oversea__bind_channel_list);
        // The same LINE_GAME entry is tapped three times: changes 0 and 2 bind through the child
        // page, and change 1 unbinds through two dialogs.
        for (int change = 0; change < 3; change++) {
            // a bind, then in the same visit an unbind of the channel and a bind again
            ListAdapter list = channels.getAdapter();
            tap(channels, LoginType.LINE_GAME);
            if (change == 1) {
                // The first dialog is answered positively, and the second reports the unbind's
                // success.
                SdkHost.answerDialog(DialogInterface.BUTTON_POSITIVE);
                assertEquals(game.getString(R.string.netease_mpay_oversea__unbind_success),
                        shadowOf(SdkHost.answerDialog(DialogInterface.BUTTON_POSITIVE)).getMessage().toString());
            } else {
                runChild(centre, false);
                // the list is loaded again for the bound user
                for (int i = 0; i < 500 && channels.getAdapter() == list; i++) {
                    SdkHost.idle();
                }
            }
        }
        assertEquals(3, count("/api/games/user/info"));
        centre.onBackPressed();
        await();
        assertEquals("login " + stored().userId + " type " + LINE_GAME, last());
        assertEquals("[1, 6]", Arrays.toString(game.user.boundTypes));
        assertTrue(server.calls().contains("/api/users/login/v2/line_v1"));

        // the bind centre of the logged-in user shows the channel bound, with the server's name for it
        game.api.openBindCenter(game.callback);
        centre = SdkHost.openPage(game);
        GridView grid = awaitGrid(centre, R.id.netease_mpay_oversea__bind_channel_list);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((LoginTypeHolder<?>) grid.getAdapter().getItem(i)).loginType == LoginType.LINE_GAME) {
                View row = grid.getAdapter().getView(i, null, grid);
                String name = ((TextView) row.findViewById(R.id.netease_mpay_oversea__bind_channel_username)).getText().toString();
                assertTrue(name, name.startsWith("line_game "));
            }
        }
        // nothing changed on this visit: no user comes back
        centre.onBackPressed();
        await();
        assertEquals("closed null", last());
    }

    @Test
    public void bindAndUnbindAChannelOfTheGuest() throws Exception {
        guestLogin(DialogInterface.BUTTON_NEGATIVE);
        String uid = stored().userId;
        game.api.bind(LINE_GAME, game.bindCallback);
        SdkHost.openPage(game);
        await();
        assertEquals("bound " + uid + " types [1, 6]", last());
        game.api.bind(LoginType.FACEBOOK.getValue(), game.bindCallback);
        SdkHost.signIn(SdkHost.openPage(game));
        await();
        // Unbinding opens no page, so await follows directly.
        game.api.unBind(LINE_GAME, game.unBindCallback);
        await();
        assertEquals("unbound " + uid + " types [1, 3]", last());
        // the account keeps the channel that it is signed in with
        assertEquals(LoginType.FACEBOOK, stored().loginType);
        // the server refuses to unbind a channel that is not bound
        game.api.unBind(LINE_GAME, game.unBindCallback);
        // The refusal is shown in a dialog first, and answering it delivers the 3005 result.
        SdkHost.answerDialog(DialogInterface.BUTTON_POSITIVE);
        await();
        assertEquals("unbind failure 3005 This account type can't be unbound", last());
    }

    @Test
    public void theSwitchScreenLogsInAnotherAccountAndWarnsOfTheSameOne() throws Exception {
        guestLogin(DialogInterface.BUTTON_NEGATIVE);
        String guest = stored().userId;
        // Two rounds: the first switches from the guest to a new LINE_GAME account, and the second
        // picks LINE_GAME again and so meets the same-account warning.
        for (int i = 0; i < 2; i++) {
            game.api.presentAccountSwitch(game.callback);
            Activity page = SdkHost.openPage(game);
            if (i == 0) {
                // a guest is warned first and stays on the page
                assertEquals(game.getString(R.string.netease_mpay_oversea__login_guest_switch_account_warnning),
                        shadowOf(SdkHost.answerDialog(DialogInterface.BUTTON_POSITIVE)).getMessage().toString());
            }
            tap(awaitGrid(page, R.id.netease_mpay_oversea__login_channel_list), LoginType.LINE_GAME);
            // Only the second round asks a question, which runChild answers positively and
            // returns.
            String warning = runChild(page, i == 1);
            if (i == 1) {
                // the same account again: the login page warns before it goes on
                assertEquals(game.getString(R.string.netease_mpay_oversea__switch_same_account_warning,
                        game.getString(R.string.netease_mpay_oversea__line)), warning);
            }
            await();
            assertEquals("login " + stored().userId + " type " + LINE_GAME, last());
        }
        assertFalse(guest.equals(game.user.uid));
        // Both rounds report the same login string, so the same account came back.
        assertEquals(game.results.get(1), game.results.get(2));
    }

    @Test
    public void aRoleIsUploadedOnce() throws Exception {
        guestLogin(DialogInterface.BUTTON_NEGATIVE);
        HashMap<String, String> role = new HashMap<>();
        role.put("role_id", "r1");
        role.put("role_name", "Knight");
        // A mismatched user id and an identical repeat are not uploaded; of these four syncs only
        // two reach the server.
        game.api.syncRoleInfo("another user", role);
        game.api.syncRoleInfo(stored().userId, role);
        awaitCall("/api/games/user/role", 1);
        game.api.syncRoleInfo(stored().userId, role);
        // Adding role_level changes the role, which causes the second upload.
        role.put("role_level", "2");
        game.api.syncRoleInfo(stored().userId, role);
        awaitCall("/api/games/user/role", 2);
        // Thirty more idle rounds let any late extra upload show up in the count.
        for (int i = 0; i < 30; i++) {
            SdkHost.idle();
        }
        assertEquals(2, count("/api/games/user/role"));
    }

    @Test
    public void payCreatesTheOrderAndTheStoresAnswerReachesTheGame() throws Exception {
        PaymentRequest request = new PaymentRequest();
        // Before any login, the empty request ends in 2001 and the filled one in 2004; the request
        // is filled only after the first call.
        game.api.pay(request, game.paymentCallback);
        request.productId = "gems_100";
        request.orderId = "game-order-1";
        request.price = "0.99";
        request.currency = "USD";
        game.api.pay(request, game.paymentCallback);
        await();
        assertEquals("[payment 2001, payment 2004]", game.results.toString());

        guestLogin(DialogInterface.BUTTON_NEGATIVE);
        String uid = stored().userId;
        // Results 0 and 1 are the early payments and 2 is the guest login, so subList(3, 5) holds
        // these two rounds; round 1 calls StoreBilling.payNext first, and only it ends in 2000.
        for (int paid = 0; paid < 2; paid++) {
            if (paid == 1) {
                StoreBilling.payNext();
            }
            game.api.pay(request, game.paymentCallback);
            SdkHost.openPage(game);
            await();
        }
        assertEquals("[payment 2002, payment 2000]", game.results.subList(3, 5).toString());
        // Each round created an order, and the paid one is the second.
        assertEquals(2, server.orders().size());
        String order = server.orders().get(1);
        assertTrue(order, order.endsWith(": " + uid + " gems_100 0.99 USD (game-order-1)"));
        // the paid order's receipt reaches the server
        for (int i = 0; i < 500 && server.receipts().isEmpty(); i++) {
            SdkHost.idle();
        }
        assertEquals(1, server.receipts().size());
        // The text before the colon identifies the order, and the receipt must mention it.
        assertTrue(server.receipts().get(0).contains(order.substring(0, order.indexOf(':'))));
    }

    @Test
    public void aReceiptIsStoredThenUploadedForTheUserAndRemovedOnceAccepted() throws Exception {
        HashMap<String, String> receipt = new HashMap<>();
        receipt.put("purchase_token", "t-1");
        // Without a login, and later with an empty order id, setReceiptInfo returns false.
        assertFalse(game.api.setReceiptInfo("order-1", receipt));
        guestLogin(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(game.api.setReceiptInfo("", receipt));
        AccountManager manager = new AccountManager(game, MpayExample.APP_ID);
        // Holding the server's monitor keeps the upload from completing, so the receipt can be
        // seen in the store before it is sent.
        synchronized (server) {
            // the server answers nothing while the test holds it
            assertTrue(game.api.setReceiptInfo("order-1", receipt));
            assertEquals(1, manager.getReceiptStore().getReceipts().size());
        }
        // Once the monitor is released, the upload is accepted and the stored receipt is removed.
        for (int i = 0; i < 500 && !manager.getReceiptStore().getReceipts().isEmpty(); i++) {
            SdkHost.idle();
        }
        assertTrue(manager.getReceiptStore().getReceipts().isEmpty());
        String batch = server.receipts().get(0);
        // The batch starts with the user id and a colon, followed by the receipt data.
        assertTrue(batch, batch.startsWith(stored().userId + ": ") && batch.contains("order-1") && batch.contains("t-1"));
    }

    @Test
    public void theMigrateCodePageShowsACodeForTheUser() throws Exception {
        game.api.generateMigrateCode(game.callback);
        // Without a login the job fails with 1006 before any page opens.
        await();
        assertEquals("failure 1006 ", last());
        guestLogin(DialogInterface.BUTTON_NEGATIVE);
        game.api.generateMigrateCode(game.callback);
        Activity page = SdkHost.openPage(game);
        String url = shadowOf((WebView) page.findViewById(R.id.netease_mpay_oversea__webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(base + "/user_center/migrate_code/generate?") && url.contains("user_id=" + stored().userId));
        // Fetches the page itself and cuts out the word after "Your migrate code: ", which must be
        // eight characters long.
        String code = SdkHost.fetch(url).replaceAll("(?s).*Your migrate code: (\\w+).*", "$1");
        assertEquals(8, code.length());
        // closing the page is a cancel
        page.onBackPressed();
        await();
        assertEquals("failure 1002 " + game.getString(R.string.netease_mpay_oversea__login_error_cancel), last());
    }

    @Test
    public void storageIsAskedForBeforeBindUnbindAndAutoLoginOnlyWhenEnabled() throws Exception {
        CheckAutoLoginCallback autoLogin = new CheckAutoLoginCallback() {
            @Override
            public void shouldAutoLogin(boolean value) {
                game.results.add("auto login " + value);
            }
        };
        game.api.enableRequestSdcardPermission(true);
        int[] answers = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        for (int i = 0; i < answers.length; i++) {
            if (i == 0) {
                game.api.unBind(LINE_GAME, game.unBindCallback);
            } else if (i == 1) {
                game.api.bind(LINE_GAME, game.bindCallback);
            } else {
                game.api.shouldAutoLogin(autoLogin);
            }
            Activity ask = SdkHost.openPage(game);
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(ask).getLastRequestedPermission().requestedPermissions[0]);
            ask.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{answers[i]});
            if (i == 0) {
                // a denial is explained; cancelling goes on without the permission
                assertEquals(game.getString(R.string.netease_mpay_oversea__permission_rationale),
                        shadowOf(SdkHost.answerDialog(DialogInterface.BUTTON_NEGATIVE)).getMessage().toString());
            }
            await();
        }
        // not enabled: the answer comes at once, with no page
        game.api.enableRequestSdcardPermission(false);
        game.api.unBind(LINE_GAME, game.unBindCallback);
        // The first three entries come from the rounds above, and the fourth from the unbind made
        // with the request switched off.
        assertEquals("[unbind failure 3003 null, bind failure 1006 null, auto login false, unbind failure 3003 null]",
                game.results.toString());
    }
}
