/*
 * Keeps a list of service entries for this store id, encrypted and Base64 encoded under "host" in
 * the preferences. Every public method reloads the list, and missing or undecodable data reads as
 * an empty list. putEntry replaces the first entry of the same type and removeEntry drops the
 * first REMOVABLE entry; both write the full list back with commit, which blocks until the write
 * finishes.
 */
package com.netease.mpay.oversea.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.oversea.codec.Base64Codec;
import com.netease.mpay.oversea.constants.HostTypes;
import com.netease.mpay.oversea.data.model.ConfigList;
import com.netease.mpay.oversea.data.model.ServiceEntry;
import com.netease.mpay.oversea.data.storage.base.BaseDeviceStore;

public class HostInfoStore extends BaseDeviceStore {
    public HostInfoStore(Context context, String appId) {
        super(context, appId);
    }

    /**
     * Each step that can fail (decode, decrypt, parse) falls back to an empty ConfigList, not
     * null.
     */
    private ConfigList decodeConfig(String encoded) {
        ConfigList config;
        byte[] cipher;
        byte[] plain;
        cipher = Base64Codec.decode(encoded);
        if (cipher == null) {
            return new ConfigList();
        }

        plain = decrypt(cipherKey, cipher);
        if (plain == null) {
            return new ConfigList();
        }

        config = ConfigList.fromBytes(plain);
        if (config == null) {
            config = new ConfigList();
        }
        return config;
    }

    private void saveConfig(ConfigList config) {
        byte[] buf;

        buf = encrypt(cipherKey, config.toBytes());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("version", 1);
        editor.putString("host", Base64Codec.encode(buf));
        editor.commit();
    }

    private ConfigList loadConfig() {
        String encoded;
        encoded = prefs.getString("host", "");
        if (encoded == null || encoded.equals("")) {
            return new ConfigList();
        } else {
            return decodeConfig(encoded);
        }
    }

    /**
     * Returns the first entry whose type equals HostTypes.PRIMARY, or null when none is stored.
     */
    public ServiceEntry getPrimaryEntry() {
        ConfigList config = loadConfig();
        if (config == null) {
            config = new ConfigList();
        }

        if (config.entries.isEmpty()) {
            return null;
        }

        for (ServiceEntry entry : config.entries) {
            if (entry.type.equals(HostTypes.PRIMARY)) {
                return entry;
            }
        }
        return null;
    }

    public void putEntry(ServiceEntry entry) {
        if (entry == null) {
            return;
        }

        ConfigList config = loadConfig();
        if(config == null) {
            config = new ConfigList();
        }

        // an entry of the same type is replaced
        for (ServiceEntry e : config.entries) {
            if (e.type.equals(entry.type)) {
                config.entries.remove(e);
                break;
            }
        }
        config.entries.add(entry);
        saveConfig(config);
    }

    public void removeEntry() {
        ConfigList config = loadConfig();
        if (config == null) {
            config = new ConfigList();
        }

        // The list is saved even when no REMOVABLE entry was found.
        for (ServiceEntry e : config.entries) {
            if (e.type.equals(HostTypes.REMOVABLE)) {
                config.entries.remove(e);
                break;
            }
        }
        saveConfig(config);
    }
}
