package com.netease.mpay.oversea.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.oversea.codec.Base64Codec;
import com.netease.mpay.oversea.data.model.AccountItem;
import com.netease.mpay.oversea.data.model.ReceiptList;
import com.netease.mpay.oversea.data.storage.base.BaseDeviceStore;
import com.netease.mpay.oversea.tools.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Stores the receipt list as one encrypted preference under "receipt".
 */
public class ReceiptStore extends BaseDeviceStore {
	public ReceiptStore(Context context, String storeKey) {
		super(context, storeKey);
	}

	/**
	 * Every failure path (bad Base64, failed decrypt, failed parse) yields an empty list, never
	 * null.
	 */
	private ReceiptList loadReceiptList(String value) {
		ReceiptList instance = null;
		byte[] cipherText = Base64Codec.decode(value);
		if (null == cipherText) {
			instance = new ReceiptList();
		} else {
			byte[] clearText = decrypt(cipherKey, cipherText);
			if (null == clearText) {
				instance = new ReceiptList();
			} else {
				instance = ReceiptList.fromBytes(clearText);
				if (null == instance) {
					instance = new ReceiptList();
				} else {
					Logging.log("loadReceiptStore", instance);
				}
			}
		}
		return instance;
	}

	/**
	 * Uses commit() so the caller gets the write result. This blocks the calling thread.
	 */
	private boolean saveReceiptList(ReceiptList instance) {
		Logging.log("saveRoleStore", instance);
		byte[] cipherText = encrypt(cipherKey, instance.toBytes());
		String value = Base64Codec.encode(cipherText);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("version", 1);
		editor.putString("receipt", value);
		return editor.commit();
	}

	private ReceiptList loadReceipts() {
		String value = prefs.getString("receipt", "");
		if (value.equals("")) {
			return new ReceiptList();
		} else {
			return loadReceiptList(value);
		}
	}

	/**
	 * Returns at most the first 6 stored receipts. For example, 9 stored receipts give items 0
	 * through 5.
	 */
	public ArrayList<AccountItem> getReceipts() {
		ArrayList<AccountItem> receipts = new ArrayList<AccountItem>();
		ReceiptList instance = loadReceipts();
		for (int i = 0, m = instance.items.size() > 6 ? 6 : instance.items.size(); i < m; ++i) {
			receipts.add(instance.items.get(i));
		}
		return receipts;
	}

	/**
	 * Removes at most one matching stored receipt per entry in the argument, then saves even if
	 * nothing changed.
	 */
	public void removeReceipts(ArrayList<AccountItem> removed) {
		ReceiptList instance = loadReceipts();
		for (AccountItem receipt : removed) {
			Iterator<AccountItem> it = instance.items.iterator();
			while (it.hasNext()) {
				if (AccountItem.matches(it.next().attrs, receipt.attrs)) {
					it.remove();
					break;
				}
			}
		}
		saveReceiptList(instance);
	}

	/**
	 * Returns true without writing if a matching receipt already exists. Otherwise it appends and
	 * returns the commit result.
	 */
	public boolean addReceipt(HashMap<String, String> receiptAttrs) {
		ReceiptList instance = loadReceipts();
		for (AccountItem receipt : instance.items) {
			if (AccountItem.matches(receipt.attrs, receiptAttrs)) {
				return true;
			}
		}
		instance.items.add(new AccountItem(receiptAttrs));
		return saveReceiptList(instance);
	}
}
