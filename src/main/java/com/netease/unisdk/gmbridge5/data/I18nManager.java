/*
 * Loads a per-language string file from the app's assets, maps its JSON keys onto an I18nInfo and
 * publishes it in a static field only when every string is present. Callers read the result
 * through getI18nInfo, which returns null until a load has succeeded; a failed or incomplete load
 * leaves the earlier value in place.
 */
package com.netease.unisdk.gmbridge5.data;

import android.content.Context;
import android.text.TextUtils;

import com.netease.unisdk.gmbridge5.log.NgLog;
import com.netease.unisdk.gmbridge5.utils.FileUtil;

import org.json.JSONObject;

/**
 * <p>
 * I18n manager class
 *
 */
public class I18nManager {

    private static final String TAG = "gm_bridge#i18n";

    /**
     * Formatted with the language code, so en gives gmbridge/string.en.json, and a null language
     * gives gmbridge/string.null.json.
     */
    private static final String I18N_JSON_FILE = "gmbridge/string.%s.json";

    private static I18nInfo sI18nInfo;

    /**
     * 根据参数载入对应i18n文件
     *
     * @param context context
     * @param language language
     */
    public static void loadData(Context context, String language) {

        NgLog.d(TAG, "loadData : " + language);

        String jsonFile = String.format(I18N_JSON_FILE, language);
        String json = FileUtil.readAssetsFileAsString(context, jsonFile);

        I18nInfo i18nInfo;
        // An empty or unreadable file skips parsing and keeps the current sI18nInfo.
        if (!TextUtils.isEmpty(json)) {
            // parse json
            try {
                JSONObject jobj = new JSONObject(json);

                i18nInfo = new I18nInfo();
                i18nInfo.mASButtonTitleCamera = jobj.optString("ASButtonTitleCamera");
                i18nInfo.mASButtonTitleLibrary = jobj.optString("ASButtonTitleLibrary");
                i18nInfo.mFloatAlertTitle1 = jobj.optString("float_alert_tittle1");
                i18nInfo.mFloatAlertTitle2 = jobj.optString("float_alert_tittle2");
                i18nInfo.mFloatAlertCancel = jobj.optString("float_alert_cancel");
                i18nInfo.mFloatAlertOk = jobj.optString("float_alert_ok");
                i18nInfo.mFloatClose = jobj.optString("float_view_close");

                // The tip falls back to PHOTOLIBRARY_NOT_AVAILABLE_MSG only when this key is
                // absent or empty.
                i18nInfo.mPermissionNotAvailable = jobj.optString("android_set_camera_permission_tip");
                if (TextUtils.isEmpty(i18nInfo.mPermissionNotAvailable)) {
                    // 兼容一下
                    i18nInfo.mPermissionNotAvailable = jobj.optString("PHOTOLIBRARY_NOT_AVAILABLE_MSG");
                }


                // 检查
                if (i18nInfo.check()) {
                    // 赋值
                    sI18nInfo = i18nInfo;
                    NgLog.d(TAG, sI18nInfo.toString());

                } else {
                    NgLog.d(TAG, "I18nInfo isEmpty");
                }

            } catch (Exception e) {
                // Parse errors are logged as a warning and swallowed, leaving sI18nInfo unchanged.
                NgLog.w(TAG, "i18n Exception  : " + e.getMessage());
            }
        }
    }

    public static I18nInfo getI18nInfo() {
        return sI18nInfo;
    }
}
