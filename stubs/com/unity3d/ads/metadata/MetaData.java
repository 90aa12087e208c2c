// Stand-in for the ads SDK's (Unity Ads) MetaData: set() collects entries, commit() stores them in
// the SharedPreferences file "unityads-metadata" under their keys, where the ads SDK reads them.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class MetaData {

    private final Context mContext;
    private final Map<String, Object> mEntries = new HashMap<String, Object>();

    public MetaData(Context context) {
        mContext = context;
    }

    public void set(String key, Object value) {
        mEntries.put(key, value);
    }

    public void commit() {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Object> entry : mEntries.entrySet()) {
            if (entry.getValue() instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
            } else {
                editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        editor.apply();
    }
}
