/*
 * Acts as the real activity behind the SDK pages. launch puts the page name into the intent,
 * onCreate asks the subclass for that page's handler, and each later callback is forwarded to it.
 * Most callbacks call super before the handler, but onDestroy tells the handler first. A null
 * handler finishes the activity, and every forward checks for null because callbacks such as
 * onDestroy still arrive after finish.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Host of the SDK pages: the launcher that started it names the page in the "page" extra; the
 * host builds that page's handler and forwards its lifecycle to it.
 */
public abstract class MpayInterimActivity extends Activity {
    static final String EXTRA_PAGE = "page";

    protected ActivityHandler handler;

    /**
     * Starts the host for result under the page's request code; the parent pages react to those
     * codes.
     */
    static void launch(Activity activity, Class<? extends MpayInterimActivity> host, Intent intent, String page, int requestCode) {
        // setClass replaces any component already on the intent, while the caller's extras go
        // along to the host.
        intent.setClass(activity, host);
        intent.putExtra(EXTRA_PAGE, page);
        activity.startActivityForResult(intent, requestCode);
    }

    protected abstract ActivityHandler createHandler(String page);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass may return null for a page it does not handle, which ends the host at once.
        handler = createHandler(getIntent().getStringExtra(EXTRA_PAGE));
        if (handler == null) {
            finish();
            return;
        }
        handler.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (handler != null) {
            handler.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (handler != null) {
            handler.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (handler != null) {
            handler.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (handler != null) {
            handler.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // The handler's teardown, and through it the listener's, runs before the activity's own.
        if (handler != null) {
            handler.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results under every request code go to the handler, which passes them on to its
        // listener.
        super.onActivityResult(requestCode, resultCode, data);
        if (handler != null) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The handler gets the back key first; a false return, or no handler, lets the system
        // close the page.
        if (handler == null || !handler.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (handler != null) {
            handler.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (handler != null) {
            handler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (handler != null) {
            handler.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (handler != null) {
            handler.onRestoreInstanceState(savedInstanceState);
        }
    }
}
