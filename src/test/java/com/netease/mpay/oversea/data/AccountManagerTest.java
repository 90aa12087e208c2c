/*
 * Exercises the login, device, SDK config and receipt stores by saving through one AccountManager
 * and reading back through a new one after restart() has cleared the static store instances, as a
 * new process would. saveLoginAndDevice writes a login and a device. The tests then wipe the
 * "mpay_oversea_" + APP preferences, mount or leave out external storage, or overwrite stored data
 * with junk, and check what survives. With storage mounted the login and device come back from the
 * shared files, and without it nothing does. Unparsable data reads as null or empty instead of
 * throwing.
 */
package com.netease.mpay.oversea.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.netease.mpay.oversea.common.Config;
import com.netease.mpay.oversea.data.model.AccountItem;
import com.netease.mpay.oversea.data.model.DeviceInfo;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.data.model.SdkConfig;
import com.netease.mpay.oversea.storage.DeviceInfoStore;
import com.netease.mpay.oversea.storage.LoginStore;
import com.netease.mpay.oversea.storage.ReceiptStore;
import com.netease.mpay.oversea.storage.SdkConfigStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** The login SDK's stores, reached through the AccountManager facade as the SDK's tasks reach them. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    private static final String APP = "game1";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Static store instances outlive a single test in the same JVM, so each test clears them
        // first instead of seeing a store left by an earlier test.
        restart();
    }

    /** What a new process sees: the process-wide stores are made again from storage. */
    private static void restart() throws Exception {
        // Only LoginStore and DeviceInfoStore keep a static "instance" here; the config and
        // receipt checks re-read through a new AccountManager instead. The field is private, so
        // setAccessible comes before setting it to null.
        for (Class<?> c : new Class<?>[]{LoginStore.class, DeviceInfoStore.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private void enableSdCard() {
        // wipedPreferencesRecoverFromSharedFile calls this and gets the login back.
        // withoutSdCardWipedPreferencesLeaveNothing does not call it and gets null.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private void saveLoginAndDevice() {
        AccountManager manager = new AccountManager(app, APP);
        // A Google login for u1 with token t1, account acc1 and GOOGLE as its only bound type; the
        // tests below assert on these exact values.
        manager.getLoginStore().saveLogin(new LoginInfo.Builder("u1", "t1", "Nick", "acc1", LoginType.GOOGLE,
                "{}", new ArrayList<LoginType>(Arrays.asList(LoginType.GOOGLE))).build());
        DeviceInfo device = new DeviceInfo();
        device.deviceId = "d1";
        manager.getDeviceStore().saveDeviceInfo(device);
    }

    @Test
    public void loginComesBackAfterRestart() throws Exception {
        saveLoginAndDevice();
        restart();
        AccountManager manager = new AccountManager(app, APP);
        LoginInfo info = manager.getLoginStore().getLoginInfo();
        assertEquals("u1", info.userId);
        assertEquals("t1", info.token);
        assertEquals("acc1", info.account);
        assertEquals(Arrays.asList(LoginType.GOOGLE), info.boundTypes);
        assertTrue(info.isLoggedIn());
        assertEquals(LoginType.GOOGLE, manager.getLoginStore().getLoginType());
        assertEquals("d1", manager.getDeviceStore().getDeviceInfo().deviceId);

        // A guest logout keeps who the guest was but no longer counts as logged in.
        manager.getLoginStore().saveLogin(new LoginInfo.Builder("g1", "t2", null, null, LoginType.GUEST, null, null).build());
        manager.getLoginStore().logout();
        restart();
        info = new AccountManager(app, APP).getLoginStore().getLoginInfo();
        assertEquals("g1", info.userId);
        assertFalse(info.isLoggedIn());
    }

    @Test
    public void wipedPreferencesRecoverFromSharedFile() throws Exception {
        enableSdCard();
        saveLoginAndDevice();
        // commit writes synchronously, so the emptied file is what the rebuilt stores read after
        // restart().
        app.getSharedPreferences("mpay_oversea_" + APP, Context.MODE_PRIVATE).edit().clear().commit();
        restart();
        AccountManager manager = new AccountManager(app, APP);
        LoginInfo info = manager.getLoginStore().getLoginInfo();
        assertEquals("u1", info.userId);
        assertEquals("acc1", info.account);
        // The shared-file copy brings back user id, account, login type and device id, but not the
        // token t1.
        assertNull(info.token);
        assertEquals(LoginType.GOOGLE, manager.getLoginStore().getLoginType());
        assertEquals("u1", manager.getLoginStore().getUserId());
        assertEquals("d1", manager.getDeviceStore().getDeviceInfo().deviceId);
    }

    @Test
    public void withoutSdCardWipedPreferencesLeaveNothing() throws Exception {
        saveLoginAndDevice();
        app.getSharedPreferences("mpay_oversea_" + APP, Context.MODE_PRIVATE).edit().clear().commit();
        restart();
        AccountManager manager = new AccountManager(app, APP);
        assertNull(manager.getLoginStore().getLoginInfo());
        assertNull(manager.getDeviceStore().getDeviceInfo());
    }

    @Test
    public void sdkConfigRoundTrips() {
        SdkConfigStore store = new AccountManager(app, APP).configStore();
        SdkConfig config = store.getConfig();
        // A config that was never saved has no API host and has trialPlay set.
        assertNull(config.apiHost);
        assertTrue(config.trialPlay);
        config.apiHost = "http://localhost:8080/";
        config.permissionRequired = true;
        config.setShown("u1", true);
        store.saveConfig(config);

        SdkConfig read = new AccountManager(app, APP).configStore().getConfig();
        assertEquals("http://localhost:8080/", read.apiHost);
        assertTrue(read.permissionRequired);
        assertTrue(read.isShown("u1"));
        Config.apiHost = read.apiHost;
        assertEquals("http://localhost:8080", Config.getApiUrl());
        Config.apiHost = null;
    }

    @Test
    public void userWithStoredLoginIsNoTrialPlayer() {
        saveLoginAndDevice();
        // On the same fresh storage sdkConfigRoundTrips reads trialPlay as true; a stored login
        // alone turns it false.
        assertFalse(new AccountManager(app, APP).configStore().getConfig().trialPlay);
    }

    @Test
    public void receiptsAddedReadAndRemovedPerRole() {
        ReceiptStore store = new AccountManager(app, APP).getReceiptStore();
        for (int i = 0; i < 7; i++) {
            assertTrue(store.addReceipt(role("r" + i)));
        }
        // Re-adding r0, with attributes equal to the first r0, is still accepted.
        assertTrue(store.addReceipt(role("r0")));
        ArrayList<AccountItem> roles = store.getReceipts();
        // The read returns six entries with r0 first. Removing those six leaves exactly r6, so the
        // repeated r0 does not remain as a separate entry.
        assertEquals(6, roles.size());
        assertEquals(role("r0"), roles.get(0).attrs);

        store.removeReceipts(roles);
        roles = new AccountManager(app, APP).getReceiptStore().getReceipts();
        assertEquals(1, roles.size());
        assertEquals(role("r6"), roles.get(0).attrs);
    }

    private static HashMap<String, String> role(String id) {
        // Every role has the same order_id, so entries differ only by role_id.
        HashMap<String, String> role = new HashMap<String, String>();
        role.put("role_id", id);
        role.put("order_id", "order1");
        return role;
    }

    @Test
    public void badOrMissingDataReadsAsEmpty() throws Exception {
        enableSdCard();
        AccountManager manager = new AccountManager(app, APP);
        // On untouched storage every read returns null or an empty list instead of failing.
        assertNull(manager.getLoginStore().getLoginInfo());
        assertNull(manager.getDeviceStore().getDeviceInfo());
        assertTrue(manager.getReceiptStore().getReceipts().isEmpty());

        // Unreadable shared files, with nothing in the preferences.
        saveLoginAndDevice();
        app.getSharedPreferences("mpay_oversea_" + APP, Context.MODE_PRIVATE).edit().clear().commit();
        File[] shared = Environment.getExternalStorageDirectory().listFiles();
        // Saving one login and one device with storage mounted leaves three files in the external
        // directory; each one is overwritten below.
        assertEquals(3, shared.length);
        for (File f : shared) {
            FileOutputStream out = new FileOutputStream(f);
            out.write("garbage".getBytes());
            out.close();
        }
        restart();
        manager = new AccountManager(app, APP);
        assertNull(manager.getLoginStore().getLoginInfo());
        // With the login unreadable, getLoginType falls back to UNKNOWN instead of null.
        assertEquals(LoginType.UNKNOWN, manager.getLoginStore().getLoginType());
        assertNull(manager.getDeviceStore().getDeviceInfo());

        // Unreadable preferences.
        app.getSharedPreferences("mpay_oversea_" + APP, Context.MODE_PRIVATE).edit()
                .putString("data", "not base64 %").putString("account", "AAAA").putString("dev", "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA")
                .putString("sdk_config", "bad").putString("receipt", "AAAA").putString("host", "x").commit();
        // Every key written above holds a value that doesn't parse; after the rebuild each read
        // falls back to null, a null host or an empty list.
        restart();
        manager = new AccountManager(app, APP);
        assertNull(manager.getLoginStore().getLoginInfo());
        assertNull(manager.getDeviceStore().getDeviceInfo());
        assertNull(manager.configStore().getConfig().apiHost);
        assertTrue(manager.getReceiptStore().getReceipts().isEmpty());
        // No assertion follows: the test only requires that removing the cache entry on this
        // damaged storage does not throw.
        manager.getCacheStore().removeEntry();
    }
}
