/*
 * Holds the GM page state: the role id, and the base URL, token and menu list from the latest
 * gen_token response. It also keeps the set of menu ids flagged with new messages. getWholeUrl
 * combines the URL, token and role id into the page address. The fields are volatile and the id
 * set is guarded by this object's lock, so different threads can write and read them.
 */
package com.netease.unisdk.gmbridge5.data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.unisdk.gmbridge5.log.NgLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * 数据管理: 角色ID, gen_token返回的数据, 红点
 * </p>
 */
public class DataManager {

    private static final String TAG = "gm_bridge#data";

    /**
     * Starts as an empty string, so an unset role still gives a role_id parameter.
     */
    private volatile String mRoleId = "";
    // GM页面地址与token, 来自gen_token返回
    private volatile String mUrl;
    private volatile String mToken;
    // 菜单: [{"menu_id", "name", "refer"}]
    private volatile JSONArray mMenus = new JSONArray();
    // 有新消息的菜单
    private final Set<String> mRedIds = new HashSet<String>();

    public DataManager(Context context) {
    }

    public void setRoleId(String roleId) {
        mRoleId = roleId;
    }

    /**
     * Parses {"url": ..., "token": ..., "menus": [...]}; bad JSON keeps the earlier data.
     */
    public void setGenTokenResponse(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            JSONArray menus = jobj.optJSONArray("menus");
            // A response without menus clears the old list instead of keeping it.
            mMenus = menus != null ? menus : new JSONArray();
            // A missing key gives an empty value, which makes getWholeUrl return nothing until a
            // full response arrives.
            mUrl = jobj.optString("url");
            mToken = jobj.optString("token");
        } catch (Exception e) {
            NgLog.w(TAG, "setGenTokenResponse error : " + e.getMessage());
        }
    }

    /**
     * 拼接完整URL, 没有token时返回""
     */
    public String getWholeUrl(String refer) {
        if (TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(mToken)) {
            return "";
        }
        // Example: base "a/gm" and refer "faq" give "a/gm/faq?token=T&role_id=R"; a null refer
        // leaves just the base with its trailing slash.
        String base = mUrl.endsWith("/") ? mUrl : mUrl + "/";
        return Uri.parse(base + (refer == null ? "" : refer)).buildUpon()
                .appendQueryParameter("token", mToken)
                .appendQueryParameter("role_id", mRoleId)
                .build().toString();
    }

    public JSONArray getMenus() {
        return mMenus;
    }

    public synchronized void addRedIds(String menuId) {
        mRedIds.add(menuId);
    }

    public synchronized Set<String> getRedIds() {
        // Returns a copy, so callers can iterate it while addRedIds runs on another thread.
        return new HashSet<String>(mRedIds);
    }
}
