/*
 * Stores SdkConfig encrypted and Base64-encoded under the "sdk_config" preference. When nothing is
 * stored, getConfig builds a default SdkConfig; if a "data" preference is present, it marks that
 * default as not trial-play and saves it. loadConfig falls back to a default whenever decoding or
 * decryption yields null. Otherwise it returns whatever SdkConfig.fromBytes produces.
 */
package com.netease.mpay.oversea.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.mpay.oversea.codec.Base64Codec;
import com.netease.mpay.oversea.data.model.SdkConfig;
import com.netease.mpay.oversea.data.storage.base.BaseDeviceStore;

public class SdkConfigStore extends BaseDeviceStore {

	public SdkConfigStore(Context context, String storeKey) {
		super(context, storeKey);
	}

	@NonNull
	private SdkConfig loadConfig(String value) {
		SdkConfig instance;
		byte[] cipherText = Base64Codec.decode(value);
		if (null == cipherText) {
			instance = new SdkConfig();
		} else {
			byte[] clearText = decrypt(cipherKey, cipherText);
			if (null == clearText) {
				instance = new SdkConfig();
			} else {
				instance = SdkConfig.fromBytes(clearText);
			}
		}
		return instance;
	}

	@NonNull
	public SdkConfig getConfig() {
		String value = prefs.getString("sdk_config", "");
		SdkConfig instance;
		// When neither key is stored, the default is returned without being saved, so this check
		// runs again on every call.
		if (TextUtils.isEmpty(value)) {
			// "data" is the key LoginStore.saveLogin writes, so a non-empty value counts here as
			// an existing login.
			value = prefs.getString("data", "");
			instance = new SdkConfig();
			if (!TextUtils.isEmpty(value)) {
				// 已登录用户默认为非试玩用户
				instance.trialPlay = false;
				saveConfig(instance);
			}
		} else {
			instance = loadConfig(value);
		}
		return instance;
	}

	public void saveConfig(SdkConfig instance) {
		byte[] cipherText = encrypt(cipherKey, instance.toBytes());
		String value = Base64Codec.encode(cipherText);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("version", 1);
		editor.putString("sdk_config", value);
		editor.apply();
	}

}
