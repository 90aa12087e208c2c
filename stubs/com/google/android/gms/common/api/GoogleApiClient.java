// Stand-in for Google Play services' GoogleApiClient: connects to the APIs added to it and reports
// the outcome to its callbacks on the main thread. The connection fails with the availability
// status when Play services is not usable (see GoogleApiAvailability.status).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {
    public static final int SIGN_IN_MODE_OPTIONAL = 2;

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final Map<Api<?>, Object> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = builder.apis;
        callbacks = builder.callbacks;
        failedListeners = builder.failedListeners;
    }

    public Context getContext() {
        return context;
    }

    public Object getOptions(Api<?> api) {
        return apis.get(api);
    }

    public void connect(int signInMode) {
        final int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // Set at once here, while Play services reports isConnected false until onConnected is
        // called; the callbacks still come later on the main thread.
        connected = status == ConnectionResult.SUCCESS;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks)) {
                        callback.onConnected(null);
                    }
                } else {
                    for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(failedListeners)) {
                        listener.onConnectionFailed(new ConnectionResult(status));
                    }
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean hasConnectedApi(Api<?> api) {
        return connected && apis.containsKey(api);
    }

    public ConnectionResult getConnectionResult(Api<?> api) {
        return apis.containsKey(api) ? new ConnectionResult(connected ? ConnectionResult.SUCCESS : 4) : null;
    }

    public void disconnect() {
        connected = false;
    }

    public static class Builder {
        private final Context context;
        private final Map<Api<?>, Object> apis = new HashMap<Api<?>, Object>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api<?> api) {
            apis.put(api, null);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
