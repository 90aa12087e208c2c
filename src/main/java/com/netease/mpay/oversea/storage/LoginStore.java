/*
 * Keeps the current login in memory as one shared instance and stores it in three places: the
 * encrypted LoginInfo under the "data" preference, an ExtAccount entry in an encrypted list
 * matched by storeId, and the userId and login type through AccountStore. The getters load lazily
 * via loadFromStorage, which prefers "data", falls back to the ExtAccount list, and then
 * reconciles userId and loginType with AccountStore. saveLogin writes all three copies and clears
 * the trial-play flag on a login with a token. ExtLoginStore and loadLoginInfo read the static
 * instance's cipher key, so getInstance must have set it first.
 */
package com.netease.mpay.oversea.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.mpay.oversea.common.Config;
import com.netease.mpay.oversea.codec.Base64Codec;
import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.Serializer;
import com.netease.mpay.oversea.data.model.Account;
import com.netease.mpay.oversea.data.model.ExtAccount;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.data.model.SdkConfig;
import com.netease.mpay.oversea.data.storage.base.BaseDeviceStore;
import com.netease.mpay.oversea.data.storage.base.BaseEncryptedStore;
import com.netease.mpay.oversea.tools.Logging;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginStore extends BaseDeviceStore {
    private static LoginStore instance;

    private AccountStore accountStore;
    private ExtLoginStore extStore;
    private SdkConfigStore configStore;

    /**
     * Starts as UNKNOWN, which getLoginType treats as not yet loaded.
     */
    private LoginType loginType = LoginType.UNKNOWN;
    private String userId;
    private LoginInfo loginInfo;

    private LoginStore(Context context, String storeKey) {
        super(context, storeKey);

        // All three sub-stores are built with the same storeKey as this store.
        accountStore = new AccountStore(context, storeKey);
        extStore = new ExtLoginStore(context, storeKey);
        configStore = new SdkConfigStore(context, storeKey);

    }

    /**
     * Base64-decodes, decrypts, then parses; returns null if decoding or decryption yields null.
     */
    private LoginInfo loadLoginInfo(String value, int version) {
        LoginInfo cache = null;
        byte[] bytes = Base64Codec.decode(value);
        if (null != bytes) {
            byte[] clearText = decrypt(instance.cipherKey, bytes);
            if (null != clearText) {
                cache = LoginInfo.fromBytes(clearText);
            }
        }
        return cache;
    }

    /**
     * The first call fixes the context and storeKey; later calls return that instance whatever
     * arguments they pass.
     */
    public static LoginStore getInstance(Context context, String storeKey) {
        synchronized (LoginStore.class) {
            if (null == instance) {
                instance = new LoginStore(context, storeKey);
            }
        }
        return instance;
    }

    /**
     * Returns early when both userId and loginType are unchanged. An empty userId keeps the
     * previous one but still sets the type and saves. Example: with "u1"/GUEST held, ("u1", GUEST)
     * returns at once; (null, GUEST) keeps "u1" and saves the account again.
     */
    private void updateLogin(String userId, @NonNull LoginType loginType) {
        if (this.userId != null && userId != null && this.userId.equals(userId) && this.loginType == loginType) {
            return;
        }

        if (!TextUtils.isEmpty(userId)) {
            this.userId = userId;
        }

        this.loginType = loginType;
        // Uses account type 0 when loginType is null.
        int accountType = this.loginType != null ? loginType.getValue() : 0;

        accountStore.saveAccount(new Account(storeId, this.userId, accountType));
    }

    /**
     * Synchronized, so concurrent lazy getters do not run the load twice at once.
     */
    private synchronized void loadFromStorage() {
        String value = prefs.getString("data", "");
        int version = prefs.getInt("version", 1);
        // With no "data" preference, the ExtAccount list is the fallback source.
        if (TextUtils.isEmpty(value)) {
            // do/while(false) acts as a block that break can leave early.
            do {
                ExtAccount extAccount = extStore.findExtAccount();
                if (null == extAccount) {
                    break;
                }

                // Only the userId, accountId and loginType of the entry are filled in; the other
                // builder arguments are null, so the rebuilt login has no token.
                loginInfo = new LoginInfo.Builder(extAccount.userId, null, null, extAccount.accountId, extAccount.loginType, null, null).build();
                loginInfo.loggedOut = extAccount.loggedOut;
            } while (false);
        } else {
            loginInfo = loadLoginInfo(value, version);
        }

        // 切换account。
        Account account = accountStore.loadAccount();
        // AccountStore values are applied first. updateLogin then applies the LoginInfo values, so
        // when they differ the LoginInfo wins and AccountStore is rewritten. Example: AccountStore
        // holds "u1" and LoginInfo holds "u2", so userId ends as "u2".
        if (null != account) {
            this.userId = account.userId;
            this.loginType = LoginType.fromValue(account.loginType);
        }

        if (null != loginInfo) {
            updateLogin(loginInfo.userId, loginInfo.loginType);
        }

        Logging.log("LOGIN_DATA", "======read=======\n" + (null != loginInfo ? loginInfo.toString() : "loginInfo is null"));
    }

    /**
     * Reloads whenever userId is empty, so with nothing stored every call runs loadFromStorage
     * again.
     */
    public String getUserId() {
        if (TextUtils.isEmpty(this.userId)) {
            loadFromStorage();
        }
        return userId;
    }

    /**
     * prepareSave runs before the object is cached and serialized, so both the cache and the
     * stored bytes reflect it. A null info is ignored.
     */
    public void saveLogin(LoginInfo info) {
        Logging.log("saveLogin", info);

        if (null != info) {
            info.prepareSave();
            this.loginInfo = info;

            byte[] bytes = encrypt(instance.cipherKey, info.toBytes());
            String value = Base64Codec.encode(bytes);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("version", 1);
            editor.putString("data", value);
            editor.apply();

            // Keeps the ExtAccount list in step, including the loggedOut flag.
            extStore.addExtAccount(info);

            updateLogin(info.userId, info.loginType);

            // The trial-play flag is cleared only once a login with a token is saved, and the
            // static Config flag is updated to match the stored one.
            if (Config.trialPlay && !TextUtils.isEmpty(info.token)) {
                // 第一次登录清除"先试玩"标记
                SdkConfig config = configStore.getConfig();
                config.trialPlay = false;
                configStore.saveConfig(config);
                Config.trialPlay = config.trialPlay;
            }

            Logging.log("LOGIN_DATA", "======write=======\n" + (null != loginInfo ? loginInfo.toString() : "loginInfo is null"));
        }
    }

    public LoginType getLoginType() {
        // The getValue check means an UNKNOWN whose value is not 0 does not trigger a reload.
        if (null == loginType || (loginType == LoginType.UNKNOWN && loginType.getValue() == 0)) {
            loadFromStorage();
        }

        return loginType;
    }

    /**
     * May still return null after loading when neither source holds a login.
     */
    public LoginInfo getLoginInfo() {
        if (null == loginInfo) {
            loadFromStorage();
        }
        Logging.log("LOGIN_DATA", "======current=======\n" + (null != loginInfo ? loginInfo.toString() : "loginInfo is null"));
        return loginInfo;
    }

    /**
     * A guest keeps the record with token and credential cleared and loggedOut set. The record is
     * saved through saveLogin, so the ExtAccount entry records the logout too. Other logins lose
     * both the "data" preference and their ExtAccount entry. The AccountStore record is left in
     * place in both branches.
     */
    public synchronized void logout() {
        Logging.log("logout");
        LoginInfo current = getLoginInfo();
        if (null != current && LoginType.GUEST == current.loginType) {
            current.token = null;
            current.credential = null;
            current.loggedOut = true;
            saveLogin(current);
        } else {
            // With the cache cleared and both sources removed, the next getLoginInfo reloads and
            // finds no LoginInfo.
            loginInfo = null;
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("data");
            editor.apply();

            extStore.removeExtAccount();
        }

        Logging.log("LOGIN_DATA", "======logout=======\n" + (null != loginInfo ? loginInfo.toString() : "loginInfo is null"));
    }

    /**
     * Keeps the login but drops the token and session, then saves the result through saveLogin so
     * every copy is updated.
     */
    public void wipeLoginToken() {
        Logging.log("wipeLoginToken");
        LoginInfo current = getLoginInfo();
        if (null != current) {
            current.token = null;
            current.clearSession();
            saveLogin(current);
        }
        loginInfo = current;
    }

    /**
     * Same result as getLoginInfo, including the lazy load.
     */
    public LoginInfo getCurrentLoginInfo() {
        return getLoginInfo();
    }

    static class ExtLoginStore extends BaseEncryptedStore {

        ExtLoginStore(Context context, String storeKey) {
            // The third argument is built from the storeKey, so each storeKey gets its own name
            // here.
            super(context, storeKey, "mpay_oversea_sdk_" + storeKey, false);
        }

        /**
         * Encrypted with the singleton's cipher key, not a key of this class.
         */
        private void saveExtAccountList(ExtAccountList accountList) {
            Logging.log("saveExtLoginStore", accountList);

            if (null != accountList) {
                byte[] cipherText = encrypt(instance.cipherKey, accountList.toBytes());
                writeBytes(cipherText);
            }
        }

        private ExtAccountList loadExtAccountList() {
            byte[] bytes = readBytes();
            ExtAccountList accountList = null;
            if (null != bytes) {
                accountList = ExtAccountList.fromBytes(decrypt(instance.cipherKey, bytes));
            }

            return accountList;
        }

        /**
         * First entry whose storeId matches, or null, and always null while sdCardEnabled is
         * false.
         */
        ExtAccount findExtAccount() {
            if (!AccountManager.sdCardEnabled) {
                return null;
            }

            ExtAccountList accountList = loadExtAccountList();
            if (null != accountList && null != accountList.accounts) {
                for (ExtAccount account : accountList.accounts) {
                    if (account.storeId.equals(storeId)) {
                        return account;
                    }
                }
            }

            return null;
        }

        void addExtAccount(LoginInfo loginInfo) {
            if (!AccountManager.sdCardEnabled) {
                return;
            }

            if (null == loginInfo) {
                return;
            }

            // The entry is built from the login's account, userId, loginType and loggedOut fields
            // under this store's storeId.
            ExtAccount account = new ExtAccount(storeId, loginInfo.account, loginInfo.userId, loginInfo.loginType, loginInfo.loggedOut);
            ExtAccountList accountList = loadExtAccountList();
            // Any earlier entry for the same storeId is removed first; if the stored list cannot
            // be read, a new one replaces it.
            if (null != accountList) {
                for (ExtAccount a : accountList.accounts) {
                    if (a.storeId.equals(account.storeId)) {
                        accountList.accounts.remove(a);
                        break;
                    }
                }
            } else {
                accountList = new ExtAccountList();
            }
            accountList.accounts.add(account);

            saveExtAccountList(accountList);
        }

        void removeExtAccount() {
            if (!AccountManager.sdCardEnabled) {
                return;
            }

            // Writes only when a matching entry exists, so a missing or unreadable list is left
            // untouched.
            ExtAccountList accountList = loadExtAccountList();
            if (null != accountList) {
                for (ExtAccount a : accountList.accounts) {
                    if (a.storeId.equals(storeId)) {
                        accountList.accounts.remove(a);
                        // Saving and then breaking inside the loop keeps the iterator from
                        // advancing over the changed list.
                        saveExtAccountList(accountList);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same layout as AccountList: a map whose key "0" holds a Base64 serialized list of the
     * entries' bytes.
     */
    static class ExtAccountList {
        public ArrayList<ExtAccount> accounts = new ArrayList<>();

        /**
         * Unlike AccountList.fromBytes, the inner step catches every Exception, and accounts keeps
         * its field initializer. Any failure after the outer map has been read therefore gives an
         * empty list instead of null.
         */
        public static ExtAccountList fromBytes(byte[] data) {
            HashMap<String, String> hashMap;
            try {
                hashMap = Serializer.checkedMap((HashMap<String, String>) Serializer.deserialize(data), String.class, String.class);
                if (null == hashMap) {
                    return null;
                }
            } catch (ClassCastException e) {
                return null;
            } catch (NullPointerException e) {
                Logging.logStackTrace(e);
                return null;
            }

            ExtAccountList accountList = new ExtAccountList();
            ArrayList<byte[]> accountsList = null;
            try {
                byte[] accListBytes = Base64Codec.decode(hashMap.remove("0"));
                accountsList = Serializer.checkedList((ArrayList<byte[]>) Serializer.deserialize(accListBytes), byte[].class);
            } catch (Exception e) {

            }
            if (null != accountsList) {
                for (byte[] b : accountsList) {
                    ExtAccount account = ExtAccount.fromBytes(b);
                    if (null != account) {
                        accountList.accounts.add(account);
                    }
                }
            }

            return accountList;
        }

        public byte[] toBytes() {
            ArrayList<byte[]> accountsList = new ArrayList<>();
            if (null != accounts) {
                for (ExtAccount account : accounts) {
                    accountsList.add(account.toBytes());
                }
            }

            HashMap<String, String> toStore = new HashMap<String, String>();
            toStore.put("0", Base64Codec.encode(Serializer.serialize(accountsList)));
            return Serializer.serialize(toStore);
        }
    }

}
