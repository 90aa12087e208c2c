/*
 * Shows a screen that asks for the external storage write permission and reports the outcome once
 * through a callback. launch parks the callback in a static map keyed by its hash code and passes
 * that key in the intent. onCreate removes the callback from the map, writes this game's SDK
 * config and requests the permission. A grant reports true and finishes. A denial shows a dialog
 * offering app settings or cancel. After a trip to settings, onResume reports the current
 * permission state and finishes. goToSetting survives activity recreation through the saved state.
 */
package com.netease.mpay.oversea.task.handlers;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.Config;
import com.netease.mpay.oversea.data.model.SdkConfig;
import com.netease.mpay.oversea.storage.SdkConfigStore;
import com.netease.mpay.oversea.tools.Utils;
import com.netease.mpay.oversea.widget.ErrorDialogHelper;

import java.util.HashMap;

public class PermissionHandler extends ActivityHandler {

    public interface PermissionCallback {
        void onResult(boolean result);
    }

    /**
     * Static, so the callback outlives the launching activity until onCreate takes it out. A
     * second callback with the same hash code replaces the first.
     */
    private static HashMap<Integer, PermissionCallback> callbacks = new HashMap<>();

    public static void launch(Activity activity, String gameId, PermissionCallback callback) {
        Intent intent = new Intent();
        // The game id is sent only when non-empty. Otherwise getStringExtra later returns null and
        // the config store receives a null id.
        if(!TextUtils.isEmpty(gameId)) {
            intent.putExtra("game_id", gameId);
        }
        if(callback != null) {
            callbacks.put(callback.hashCode(), callback);
            intent.putExtra("callback_id", callback.hashCode());
        }
        MpayActivity.launchPermission(activity, intent);
    }

    private boolean goToSetting = false;
    private PermissionCallback callback;
    private String gameId;

    public PermissionHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            goToSetting = savedInstanceState.getBoolean("GO_TO_SETTING", false);
        }
        Intent intent = activity.getIntent();
        // -1 means launch was given no callback, so callback stays null and every report is
        // skipped.
        int id = intent.getIntExtra("callback_id", -1);
        if(id != -1){
            // remove, not get, so a callback is picked up by one activity only.
            callback = callbacks.remove(id);
        }
        gameId = intent.getStringExtra("game_id");
        SdkConfigStore store = new SdkConfigStore(activity, gameId);
        SdkConfig config = store.getConfig();
        // These config values are overwritten and saved on every launch, whatever was stored
        // before.
        config.extConfig = Config.EXT_CONFIG_FOR_LOGOUT;
        config.enableGg = true;
        store.saveConfig(config);
        // Mirrors the saved flag into the static Config field so it takes effect without reloading
        // the store.
        Config.ext_config_enable_gg = config.enableGg;
        //权限检查

        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handlePermissionResult(requestCode, grantResults);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null) {
            goToSetting = savedInstanceState.getBoolean("GO_TO_SETTING", false);
        }
    }

    @Override
    public void onResume() {
        // onResume also runs right after onCreate. goToSetting is false then, so nothing happens
        // until the user returns from settings.
        if(goToSetting) {
            if(callback != null) {
                callback.onResult(Utils.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE));
            }
            activity.finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the flag so a recreated activity still reports after returning from settings.
        if(savedInstanceState != null) {
            savedInstanceState.putBoolean("GO_TO_SETTING", goToSetting);
        }
    }

    private void handlePermissionResult(int requestCode, int[] grantResults) {
        if (requestCode == 101) {
            // An empty grantResults array is treated as a denial, along with an explicit refusal.
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(callback != null){
                    callback.onResult(true);
                }
                activity.finish();
            } else {
                ErrorDialogHelper.Builder.create(activity,
                        activity.getString(R.string.netease_mpay_oversea__permission_rationale),
                        activity.getString(R.string.netease_mpay_oversea__permission_granted),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag is set after settings opens. The onResume that follows
                                // the return then reports the live permission state.
                                openAppSettings();
                                goToSetting = true;
                            }
                        },
                        activity.getString(R.string.netease_mpay_oversea__confirm_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(callback != null){
                                    callback.onResult(false);
                                }
                                activity.finish();
                            }
                        }, null).show();
            }
        }else{
            // Any other request code reports false and closes the screen.
            if (callback != null){
                callback.onResult(false);
            }
            activity.finish();
        }
    }

    public void openAppSettings() {
        // If the app details screen cannot be started, the general settings screen opens instead.
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(),   null));
            activity.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            activity.startActivity(intent);
        }
    }

}
