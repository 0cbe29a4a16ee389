/*
 * Adapts BaseGmsClient connection callbacks to an ApiConnectionCallbacks, passing each suspend
 * cause and connection Bundle straight through unchanged.
 */
package app.service;

import android.os.Bundle;

import app.api.ApiConnectionCallbacks;

import com.google.android.gms.common.internal.BaseGmsClient;

public final class ConnectionCallbacksForwarder implements BaseGmsClient.BaseConnectionCallbacks {
    public final ApiConnectionCallbacks callbacks;

    public ConnectionCallbacksForwarder(ApiConnectionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        this.callbacks.onConnectionSuspended(cause);
    }

    @Override
    public final void onConnected(Bundle bundle) {
        this.callbacks.onConnected(bundle);
    }
}
