/*
 * Keeps one device record per store id, encrypted with the base class key and held in two places:
 * a Base64 string under "dev" in the preferences, and an encrypted file of records shared across
 * store ids that is touched only while AccountManager.sdCardEnabled is set. getDeviceInfo reads an
 * in-memory cache first, then the preferences, and only when the preferences are empty falls back
 * to the file and copies the result back. saveDeviceInfo and wipeDeviceInfo update the cache, the
 * preferences and the file together. The file holds a serialized map whose "0" key carries a
 * Base64, serialized list of per-record byte arrays.
 */
package com.netease.mpay.oversea.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.mpay.oversea.codec.Base64Codec;
import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.Serializer;
import com.netease.mpay.oversea.data.model.DeviceInfo;
import com.netease.mpay.oversea.data.storage.base.BaseDeviceStore;
import com.netease.mpay.oversea.data.storage.base.BaseEncryptedStore;
import com.netease.mpay.oversea.tools.Logging;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceInfoStore extends BaseDeviceStore {
    /**
     * Created by the first getInstance call; later calls return it and ignore their own context
     * and appId.
     */
    private static DeviceInfoStore instance;

    /**
     * Set by getDeviceInfo or saveDeviceInfo and cleared only by wipeDeviceInfo; once set, it is
     * returned without reading storage.
     */
    private DeviceInfo cachedDeviceInfo;

    private EncryptedDeviceStore store;

    private DeviceInfoStore(Context context, String appId) {
        super(context, appId);
        store = new EncryptedDeviceStore(context, this.storeId);
    }

    /**
     * Returns null for an empty string or when decryption yields null; otherwise parses the bytes
     * and stamps appId with this store's id, because saveDeviceInfo encodes the record before it
     * sets appId.
     */
    private DeviceInfo loadDeviceInfo(String encoded){
        DeviceInfo info;
        byte[] buf;
        byte[] plain;

        info = null;
        if (TextUtils.isEmpty(encoded)) {
            return info;
        }

        buf = Base64Codec.decode(encoded);
        plain = decrypt(cipherKey, buf);
        if (plain != null) {
            info = DeviceInfo.fromBytes(plain);
            if (info != null) {
                info.appId = this.storeId;
            }
            Logging.log("loadDeviceInfo", info);
        }
        return info;
    }

    public static DeviceInfoStore getInstance(Context context, String appId) {
        synchronized (DeviceInfoStore.class) {
            if (instance == null) {
                instance = new DeviceInfoStore(context, appId);
            }
        }
        return instance;
    }

    public DeviceInfo getDeviceInfo() {
        DeviceInfo info;

        if (cachedDeviceInfo != null) {
            info = cachedDeviceInfo;
        } else {
            String encoded = prefs.getString("dev", "");
            if (TextUtils.isEmpty(encoded)) {
                // fall back to the shared store and copy its value into the preferences
                cachedDeviceInfo = store.getDeviceInfo();
                if (cachedDeviceInfo != null) {
                    saveDeviceInfo(cachedDeviceInfo);
                }
                info = cachedDeviceInfo;
            } else {
                // A value that fails to decode caches null, so the next call reads the preferences
                // again.
                cachedDeviceInfo = loadDeviceInfo(encoded);
                info = cachedDeviceInfo;
            }
        }
        return info;
    }

    public void saveDeviceInfo(DeviceInfo deviceInfo) {
        Logging.log("saveDeviceInfo", deviceInfo);

        // Logging comes before the null check, so a null argument is logged but stores nothing.
        if (deviceInfo == null) return;
        byte[] plain;
        byte[] cipher;
        cachedDeviceInfo = deviceInfo;
        plain = deviceInfo.toBytes();
        cipher = encrypt(cipherKey, plain);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("version", 1);
        editor.putString("dev", Base64Codec.encode(cipher));
        editor.apply();

        // appId is set after encoding, so the preferences copy keeps the caller's value while the
        // file copy, which putDeviceInfo matches by appId, carries this store's id; the caller's
        // object is changed too.
        deviceInfo.appId = this.storeId;
        store.putDeviceInfo(deviceInfo);
    }

    public void wipeDeviceInfo() {
        Logging.log("wipeDevInfo");
        this.cachedDeviceInfo = null;
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("dev");
        editor.apply();
        // Only the record for this store id is dropped from the file; records of other ids stay.
        store.clearDeviceInfo();
    }

    static class DeviceRecords {
        public ArrayList<DeviceInfo> devices;

        /**
         * Returns null when the outer map is missing or of the wrong type, but records with an
         * empty list when only the inner list cannot be read; entries whose bytes do not parse are
         * skipped.
         */
        public static DeviceRecords fromBytes(byte[] data) {
            DeviceRecords records = null;
            HashMap map;
            try {
                map = Serializer.checkedMap((HashMap) Serializer.deserialize(data), String.class, String.class);
                if (map == null) return records;
            } catch (ClassCastException e) {
                return records;
            } catch (NullPointerException e) {
                Logging.logStackTrace(e);
                return records;
            }

            records = new DeviceRecords();
            ArrayList<byte[]> bytesList = null;
            try {
                bytesList = Serializer.checkedList((ArrayList) Serializer.deserialize(Base64Codec.decode((String)map.remove("0"))), byte[].class);
            } catch (ClassCastException e) {
                // an unreadable list leaves the records empty
            }

            records.devices = new ArrayList<>();

            if (bytesList != null) {
                for (byte[] buf : bytesList) {
                    DeviceInfo info = DeviceInfo.fromBytes(buf);
                    if (info != null) {
                        records.devices.add(info);
                    }
                }
            }
            return records;
        }

        /**
         * Each record becomes bytes, the list is serialized and Base64 encoded under key "0", and
         * the map is serialized; a null devices list is written as an empty list.
         */
        public byte[] toBytes() {
            ArrayList<byte[]> byteList = new ArrayList<>();
            if (devices != null) {
                for (DeviceInfo info : devices) {
                    byteList.add(info.toBytes());
                }
            }

            HashMap<String, Object> map = new HashMap<>();
            map.put("0", Base64Codec.encode(Serializer.serialize(byteList)));
            return Serializer.serialize(map);
        }
    }

    /**
     * Encrypts with the outer singleton's cipherKey through instance, so it is only usable once
     * getInstance has stored that instance.
     */
    static class EncryptedDeviceStore extends BaseEncryptedStore {
        public EncryptedDeviceStore(Context context, String appId) {
            super(context, appId, "oversea5649352438464028632", false);
        }

        private void saveRecords(DeviceRecords records) {
            byte[] buf;
            byte[] plain;

            Logging.log("save device", records);
            if (records != null) {
                plain = records.toBytes();
                buf = encrypt(instance.cipherKey, plain);
                writeBytes(buf);
            }
        }

        private DeviceRecords loadRecords() {
            // readBytes() runs twice; the file could change between the null check and the decrypt.
            if (readBytes() != null) {
                return DeviceRecords.fromBytes(decrypt(instance.cipherKey, readBytes()));
            }
            return null;
        }

        /**
         * Returns a new record holding only deviceId and this store id; the loop has no break, so
         * with several matches the last one wins. Returns null when the file is disabled,
         * unreadable or has no match.
         */
        public DeviceInfo getDeviceInfo() {
            DeviceInfo info = null;
            if (AccountManager.sdCardEnabled) {
                DeviceRecords records = loadRecords();
                if (records != null && records.devices != null) {
                    for (DeviceInfo deviceInfo : records.devices) {
                        if (deviceInfo.appId.equals(this.storeId)) {
                            info = new DeviceInfo();
                            info.deviceId = deviceInfo.deviceId;
                            info.appId = this.storeId;
                        }
                    }
                    Logging.log("getDeviceInfo", info);
                }
            }
            return info;
        }

        /**
         * Replaces the first record with the same appId, appends the new one and writes the whole
         * list back; if the file cannot be read, a new list holding just this record replaces it.
         */
        public void putDeviceInfo(DeviceInfo info) {
            if (AccountManager.sdCardEnabled) {
                DeviceRecords records = loadRecords();
                if (records != null && records.devices != null) {
                    for (DeviceInfo devInfo : records.devices) {
                        if (devInfo.appId.equals(info.appId)) {
                            // The break right after removing ends the for-each loop before the
                            // iterator advances over the changed list.
                            records.devices.remove(devInfo);
                            break;
                        }
                    }
                } else {
                    records = new DeviceRecords();
                    records.devices = new ArrayList<>();
                }
                records.devices.add(info);
                saveRecords(records);
            }
        }

        protected void clearDeviceInfo() {
            if (AccountManager.sdCardEnabled) {
                DeviceRecords records = loadRecords();
                if (records != null && records.devices != null) {
                    for (DeviceInfo devInfo : records.devices) {
                        // The file is rewritten only when a matching record was found.
                        if (devInfo.appId.equals(this.storeId)) {
                            records.devices.remove(devInfo);
                            saveRecords(records);
                            break;
                        }
                    }
                }
            }
        }
    }
}
