package com.netease.mpay.oversea.data;

import android.content.Context;

import com.netease.mpay.oversea.data.model.RoleCache;
import com.netease.mpay.oversea.storage.DeviceInfoStore;
import com.netease.mpay.oversea.storage.HostInfoStore;
import com.netease.mpay.oversea.storage.LoginStore;
import com.netease.mpay.oversea.storage.ReceiptStore;
import com.netease.mpay.oversea.storage.SdkConfigStore;
import com.netease.mpay.oversea.tools.Utils;

/**
 * The stores of one app id. Cheap to create: the login and device stores are process-wide.
 */
public class AccountManager {
    /**
     * Whether the shared files on external storage are read and written; set from the storage
     * state and permission each time a manager is created.
     */
    public static boolean sdCardEnabled = false;

    /**
     * Static, so every manager shares one role cache whatever its app id.
     */
    private static final RoleCache roleCache = new RoleCache();

    private final Context context;
    private final String appId;

    public AccountManager(Context context, String appId) {
        // The application context is kept, so no activity is held.
        this.context = context.getApplicationContext();
        this.appId = appId;
        // Each new manager overwrites this shared flag for every app id.
        sdCardEnabled = Utils.isSdCardReady(this.context);
    }

    public LoginStore getLoginStore() {
        // Login and device stores come from getInstance; the other stores are made anew on each
        // call.
        return LoginStore.getInstance(context, appId);
    }

    public DeviceInfoStore getDeviceStore() {
        return DeviceInfoStore.getInstance(context, appId);
    }

    public SdkConfigStore configStore() {
        return new SdkConfigStore(context, appId);
    }

    public ReceiptStore getReceiptStore() {
        return new ReceiptStore(context, appId);
    }

    public HostInfoStore getCacheStore() {
        return new HostInfoStore(context, appId);
    }

    public RoleCache getRoleCache() {
        return roleCache;
    }
}
