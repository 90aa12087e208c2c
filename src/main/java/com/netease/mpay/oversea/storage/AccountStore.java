/*
 * Keeps one Account for this store, encrypted with the inherited cipher key and Base64-encoded
 * under the "account" preference. It also mirrors the Account into an encrypted list of accounts
 * kept by SdCardAccountStore. loadAccount reads the preference first and uses the list only when
 * the preference is empty; an account found there is written back through saveAccount, so later
 * reads come from the preference. saveAccount writes both copies. Every list operation is skipped
 * while AccountManager.sdCardEnabled is false.
 */
package com.netease.mpay.oversea.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.mpay.oversea.codec.Base64Codec;
import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.Serializer;
import com.netease.mpay.oversea.data.model.Account;
import com.netease.mpay.oversea.data.storage.base.BaseDeviceStore;
import com.netease.mpay.oversea.data.storage.base.BaseEncryptedStore;
import com.netease.mpay.oversea.tools.Logging;

import java.util.ArrayList;
import java.util.HashMap;

class AccountStore extends BaseDeviceStore {

    /**
     * Mirror of the account list, built from this store's storeId and cipherKey, so list entries
     * are matched and encrypted with the same values the preference copy uses.
     */
    private SdCardAccountStore guestStore;

    protected AccountStore(Context context, String storeKey) {
        super(context, storeKey);
        // Must follow super(), which supplies storeId and cipherKey.
        guestStore = new SdCardAccountStore(context, storeId, cipherKey);
    }

    /**
     * Returns null for an empty string or when decryption yields null; otherwise returns whatever
     * Account.fromBytes produces.
     */
    private Account parseAccount(String accountString) {
        Account account = null;
        if (!TextUtils.isEmpty(accountString)) {
            byte[] bytes = Base64Codec.decode(accountString);
            byte[] clearText = decrypt(cipherKey, bytes);
            if (null != clearText) {
                account = Account.fromBytes(clearText);
            }
        }
        return account;
    }

    public Account loadAccount() {
        String accountString = prefs.getString("account", "");
        // A non-empty preference is final: if it fails to parse, null is returned and the list is
        // not consulted.
        if (!TextUtils.isEmpty(accountString)) {
            Account account = parseAccount(accountString);
            Logging.log("LOGIN_DATA", "======read internal=======\n" + (account != null ? account.toString() : "local account is null"));
            return account;
        } else {
            Account account = guestStore.findAccount();
            if (account != null) {
                // Copies the list entry into the preference. saveAccount also stores it back into
                // the list, which moves that entry to the end.
                saveAccount(account);
            }
            Logging.log("LOGIN_DATA", "======read sdcard=======\n" + (account != null ? account.toString() : "local account is null"));
            return account;
        }
    }

    /**
     * A null account is ignored, so neither copy changes.
     */
    public void saveAccount(Account account) {
        if (null != account) {
            byte[] cipherText = encrypt(cipherKey, account.toBytes());
            String base64Text = Base64Codec.encode(cipherText);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("version", 1);
            editor.putString("account", base64Text);
            // apply() writes to disk asynchronously, so the mirror write below does not wait for
            // it.
            editor.apply();

            guestStore.storeAccount(account);

            Logging.log("LOGIN_DATA", "======write=======\n" + (account != null ? account.toString() : "local account is null"));
        }
    }

    /**
     * Serialized form: a map whose key "0" holds a Base64 string of the serialized list of
     * per-account byte arrays.
     */
    public static class AccountList {
        private ArrayList<Account> accounts = new ArrayList<>();

        /**
         * Returns null when the outer data is not a String-to-String map or deserialization throws
         * a NullPointerException. A "0" entry whose list fails the cast yields an empty list, not
         * null, and entries whose Account.fromBytes returns null are dropped.
         */
        public static AccountList fromBytes(byte[] data) {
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

            AccountList accountList = new AccountList();
            ArrayList<byte[]> accountsList = null;
            try {
                // The map is discarded after this, so remove works the same as get here.
                byte[] accListBytes = Base64Codec.decode(hashMap.remove("0"));
                accountsList = Serializer.checkedList((ArrayList<byte[]>) Serializer.deserialize(accListBytes), byte[].class);
            } catch (ClassCastException e) {
            }

            accountList.accounts = new ArrayList<>();
            if (null != accountsList) {
                for (byte[] b : accountsList) {
                    Account account = Account.fromBytes(b);
                    if (null != account) {
                        accountList.accounts.add(account);
                    }
                }
            }

            return accountList;
        }

        /**
         * For two accounts this builds a list of their two byte arrays, serializes it, stores it
         * Base64-encoded under "0", then serializes the one-entry map.
         */
        public byte[] toBytes() {
            ArrayList<byte[]> accountsList = new ArrayList<>();
            if (null != accountsList) {
                for (Account account : accounts) {
                    accountsList.add(account.toBytes());
                }
            }

            HashMap<String, String> toStore = new HashMap<String, String>();
            toStore.put("0", Base64Codec.encode(Serializer.serialize(accountsList)));
            return Serializer.serialize(toStore);
        }
    }

    private static class SdCardAccountStore extends BaseEncryptedStore {
        /**
         * Cipher key from the outer store; it encrypts and decrypts the whole serialized list.
         */
        private final String key;

        public SdCardAccountStore(Context context, String storeKey, String key) {
            super(context, storeKey, "oversea6748624719139167360", false);
            this.key = key;
        }

        private void saveAccountList(AccountList accountList) {
            Logging.log("save guest account", accountList);

            if (null != accountList) {
                byte[] cipherText = encrypt(key, accountList.toBytes());
                writeBytes(cipherText);
            }
        }

        /**
         * Returns null when nothing is read; otherwise the decrypted bytes go straight to
         * AccountList.fromBytes, which can also return null.
         */
        private AccountList loadAccountList() {
            byte[] bytes = readBytes();
            AccountList accountList = null;
            if (null != bytes) {
                accountList = AccountList.fromBytes(decrypt(key, bytes));
            }

            return accountList;
        }

        /**
         * Returns the first entry whose storeId matches, or null.
         */
        public Account findAccount() {
            if (!AccountManager.sdCardEnabled) {
                return null;
            }

            AccountList accountList = loadAccountList();
            if (null != accountList && null != accountList.accounts) {
                for (Account account : accountList.accounts) {
                    if (account.storeId.equals(storeId)) {
                        return account;
                    }
                }
            }

            return null;
        }

        /**
         * Load, modify, write. If the stored list cannot be read, a new list holding only this
         * account is written in its place.
         */
        public void storeAccount(Account account) {
            if (!AccountManager.sdCardEnabled) {
                return;
            }

            AccountList accountList = loadAccountList();
            if (null != accountList) {
                for (Account r : accountList.accounts) {
                    if (r.storeId.equals(account.storeId)) {
                        // The break stops the for-each right after the removal, so the iterator
                        // never advances over the changed list.
                        accountList.accounts.remove(r);
                        break;
                    }
                }
            } else {
                accountList = new AccountList();
            }
            // Appended last, so the most recently stored account is at the end of the list.
            accountList.accounts.add(account);

            saveAccountList(accountList);
        }
    }

}
