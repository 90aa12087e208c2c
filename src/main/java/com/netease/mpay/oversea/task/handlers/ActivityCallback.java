/*
 * Lifecycle hooks an activity forwards to a handler: activity result, start, resume and destroy.
 */
package com.netease.mpay.oversea.task.handlers;

import android.content.Intent;

public interface ActivityCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onDestroy();
    void onStart();
    void onResume();
}
