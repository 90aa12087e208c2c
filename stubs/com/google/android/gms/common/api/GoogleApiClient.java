// Stand-in for Google Play services' GoogleApiClient (sign-in SDK, not rebuilt here). connect
// reports onConnected on the main thread when the services are available, onConnectionFailed with
// their status otherwise.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashMap;

public class GoogleApiClient {
    public static final int SIGN_IN_MODE_OPTIONAL = 2;

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final HashMap<Api<?>, Object> apis = new HashMap<>();
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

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

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.failedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder builder;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    public Object getOptions(Api<?> api) {
        return builder.apis.get(api);
    }

    public void connect(int signInMode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(builder.context);
                if (status == ConnectionResult.SUCCESS) {
                    connected = true;
                    if (builder.callbacks != null) {
                        builder.callbacks.onConnected(null);
                    }
                } else if (builder.failedListener != null) {
                    builder.failedListener.onConnectionFailed(new ConnectionResult(status));
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean hasConnectedApi(Api<?> api) {
        return connected && builder.apis.containsKey(api);
    }

    public ConnectionResult getConnectionResult(Api<?> api) {
        return hasConnectedApi(api) ? new ConnectionResult(ConnectionResult.SUCCESS) : null;
    }

    public void disconnect() {
        connected = false;
    }
}
