/*
 * Gives SDK pages a lifecycle without making them activities. The host activity calls these
 * methods, and the start, resume, destroy and activity-result calls are also passed to one
 * optional listener, which is how a login session hooks into the page. Subclasses override what
 * they need; the defaults do nothing and decline the back key.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A page of the SDK: a plain object that a host activity creates and forwards its lifecycle to.
 */
public abstract class ActivityHandler {
    protected Activity activity;
    protected LoginResultDispatcher dispatcher;
    /**
     * Only one listener is held, so setting a new one drops the earlier one.
     */
    private ActivityCallback lifecycleListener;

    public ActivityHandler(Activity activity) {
        this.activity = activity;
        this.dispatcher = new LoginResultDispatcher(activity);
    }

    public void setLifecycleListener(ActivityCallback lifecycleListener) {
        this.lifecycleListener = lifecycleListener;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
        if (lifecycleListener != null) {
            lifecycleListener.onStart();
        }
    }

    public void onRestart() {
    }

    public void onResume() {
        if (lifecycleListener != null) {
            lifecycleListener.onResume();
        }
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        if (lifecycleListener != null) {
            lifecycleListener.onDestroy();
        }
    }

    /**
     * Results reach a listener only while one is set; with none set, the result goes nowhere.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (lifecycleListener != null) {
            lifecycleListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * True when the page took the back key.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onConfigurationChanged(Configuration config) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
}
