package app.service;

import android.os.Bundle;

import app.api.ApiConnectionCallbacks;

/**
 * Adapts ServiceClient connection callbacks to ApiConnectionCallbacks by passing each call and its
 * argument through unchanged.
 */
public final class ConnectionCallbacksForwarder implements ServiceClient.ConnectionCallbacks {
    public final ApiConnectionCallbacks callbacks;

    public ConnectionCallbacksForwarder(ApiConnectionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void onConnectionSuspended(int i) {
        this.callbacks.onConnectionSuspended(i);
    }

    @Override
    public final void onConnected(Bundle bundle) {
        this.callbacks.onConnected(bundle);
    }
}
