/*
 * Runs the SDK's login and config tasks against a local ApiServer whose address goes into
 * Config.apiHost, with the device identity fixed through Config.customUuid. Each callback appends
 * one result, and await() drives the main looper until a result arrives and then takes it, so
 * tests read outcomes in order. server.calls() lists the paths the server received, and count()
 * uses it to check how many requests a flow made. Changing customUuid or replacing the server
 * plays a second device, or a server that doesn't know the stored device.
 */
package com.netease.mpay.oversea.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.SdkHost;
import com.netease.mpay.oversea.common.Config;
import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.stub.ApiServer;
import com.netease.mpay.oversea.task.handlers.callback.TaskCallback;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.response.ChannelResponse;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The tasks against the API server stand-in, as the handlers and the SDK start them. */
@RunWith(RobolectricTestRunner.class)
public class TaskServerTest {
    private static final String GAME = "g1";
    private ApiServer server;
    private Activity activity;
    private AccountManager store;
    /**
     * Synchronized because callbacks add to it while await() polls it and removes from it.
     */
    private final List<Object> results = Collections.synchronizedList(new ArrayList<Object>());

    private final TaskCallback callback = new TaskCallback() {
        // Each outcome has its own form: a ProviderInfo on success, "role <code>" on failure,
        // "logout <code>" on error, and "<code> <api code>" from onErrorWithCode, e.g. "2007
        // 10001".
        public void onSuccess(String deviceId, ProviderInfo info, boolean guest) {
            results.add(info);
        }

        public void onFailure(ApiError error) {
            results.add("role " + error.code);
        }

        public void onError(ApiError error) {
            results.add("logout " + error.code);
        }

        public void onErrorWithCode(int code, ApiError error) {
            results.add(code + " " + error.code);
        }
    };

    @Before
    public void start() throws Exception {
        server = new ApiServer(0);
        // start() returns the server's host, and the tasks read it from Config.apiHost.
        Config.apiHost = server.start();
        // A fixed device identity; tests change it to "phone-2" to act as another device.
        Config.customUuid = "phone-1";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkContext.getInstance().init(activity, GAME, null);
        store = new AccountManager(activity, GAME);
        // the login and device stores are process-wide: each test starts without a device
        store.getDeviceStore().wipeDeviceInfo();
        store.getLoginStore().logout();
    }

    @After
    public void stop() {
        server.stop();
        Config.customUuid = null;
    }

    private Object await() throws InterruptedException {
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            // Up to 500 rounds of 10 ms, about five seconds; idling the main looper runs the
            // callbacks the tasks post there.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // If nothing arrived in time, remove(0) on the empty list throws IndexOutOfBoundsException
        // and the test fails there.
        return results.remove(0);
    }

    private ProviderInfo guestLogin() throws InterruptedException {
        new GuestLoginTask(activity, GAME, null, TaskType.LOGIN, false, callback).execute();
        // If the task answered with a failure string instead, this cast throws ClassCastException.
        return (ProviderInfo) await();
    }

    private int count(String path) {
        return Collections.frequency(server.calls(), path);
    }

    @Test
    public void deviceInitThenGuestLoginStoresUser() throws Exception {
        ProviderInfo user = guestLogin();
        LoginInfo login = store.getLoginStore().getLoginInfo();
        assertEquals(user.name, login.userId);
        assertEquals(LoginType.GUEST, login.loginType);
        // A first login on an unknown device makes exactly two calls: device init, then guest
        // login.
        assertEquals(Arrays.asList("/api/devices/init", "/api/users/login/v2/guest"), server.calls());
        // the device is known now: the same guest again needs no second device init
        new GuestLoginTask(activity, GAME, user.name, TaskType.AUTO_LOGIN, false, callback).execute();
        assertEquals(user.name, ((ProviderInfo) await()).name);
        assertEquals(1, count("/api/devices/init"));
    }

    @Test
    public void gameConfigParsedIntoChannelResponse() throws Exception {
        // This callback records only the int code on failure.
        new GameInfoTask(activity, GAME, true, null, new ServerApiCallback<ChannelResponse>() {
            public void onSuccess(ChannelResponse data) {
                results.add(data);
            }

            public void onFailure(int code, ApiError error) {
                results.add(code);
            }
        }).execute();
        ChannelResponse config = (ChannelResponse) await();
        assertTrue(config.isChannelEnabled(LoginType.FACEBOOK));
        assertTrue(config.authorized);
        // getSteamId returns the Steam login page on the running server.
        assertEquals(Config.apiHost + "/web/steam/login", config.getSteamId());
        assertEquals("Log in with another account.", config.texts.switchAccountDescription);
    }

    @Test
    public void serverErrorCodesBecomeApiErrors() throws Exception {
        guestLogin();
        LoginInfo login = store.getLoginStore().getLoginInfo();
        LoginInfo stale = LoginInfo.fromBytes(login.toBytes());
        stale.token = "stale";
        // A copy of the stored login with a wrong token. The server answers 10001, which arrives
        // through onErrorWithCode with 2007, and the stored login is marked invalid.
        new SdkTokenLoginTask(activity, GAME, stale, TaskType.LOGIN, callback).execute();
        assertEquals("2007 10001", await());
        assertFalse(store.getLoginStore().getLoginInfo().tokenValid);

        LoginInfo unknown = LoginInfo.fromBytes(login.toBytes());
        // An unknown user id is answered with 10005 through onError, recorded as "logout 10005".
        unknown.userId = "nobody";
        new SdkTokenLoginTask(activity, GAME, unknown, TaskType.LOGIN, callback).execute();
        assertEquals("logout 10005", await());

        // a token login from a device the user is not bound to opens the verification page,
        // whose answer (given through the page's bridge) completes the login
        Config.customUuid = "phone-2";
        // With the stored device wiped and a new customUuid, the login comes from a device the
        // user isn't bound to.
        store.getDeviceStore().wipeDeviceInfo();
        new SdkTokenLoginTask(activity, GAME, login, TaskType.LOGIN, callback).execute();
        WebView page = (WebView) SdkHost.openPage(activity).findViewById(R.id.netease_mpay_oversea__webview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url.startsWith(Config.apiHost + "/api/users/verify?ticket="));
        Object bridge = shadowOf(page).getJavascriptInterface("NMOJSBridgeNative");
        // The bridge is looked up by its registered name and called by reflection; setAccessible
        // allows the call even if the bridge's class isn't public. The argument is the verify
        // page's body, fetched over HTTP as the page would load it.
        Method onVerify = bridge.getClass().getMethod("onVerify", String.class);
        onVerify.setAccessible(true);
        onVerify.invoke(bridge, SdkHost.fetch(url));
        assertEquals(login.userId, ((ProviderInfo) await()).name);

        // a server that never issued the stored device id: login expired, the device is forgotten
        server.stop();
        // A new server that never issued the stored device id.
        server = new ApiServer(0);
        Config.apiHost = server.start();
        new GuestLoginTask(activity, GAME, null, TaskType.LOGIN, false, callback).execute();
        assertEquals("logout 10005", await());
        assertNull(store.getDeviceStore().getDeviceInfo());
    }

    @Test
    public void retryingCallbackRetriesOnceThenFails() throws Exception {
        guestLogin();
        // the stored device id is now sent from another device: device error, retried as a guest
        Config.customUuid = "phone-2";
        new GuestLoginTask(activity, GAME, null, TaskType.LOGIN, false, callback).execute();
        // Polls until the device error has shown a dialog.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the latest dialog is no longer the one that was clicked.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == dialog; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Three guest calls: one from guestLogin(), one for the failing login and one retry after
        // the click, with no further retry.
        assertEquals(3, count("/api/users/login/v2/guest"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The second failure leaves a dialog showing and reports nothing to the callback.
        assertTrue(results.isEmpty());
    }
}
