/*
 * Runs a ServiceClient's connection events on a looper: each Message carries a type in what, a
 * connection generation in arg1, a code in arg2, and for some types a ListenerHolder or
 * PendingIntent in obj. Messages from an older generation, and callbacks that arrive in the wrong
 * client state, are released through their holder. Failure types become a ConnectionResult that is
 * reported and passed to onConnectionFailed, a suspension moves the client through states 5 and 1,
 * and callback types are delivered.
 */
package app.service;

import android.app.PendingIntent;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.lazy.LooperHandler;

import com.google.android.gms.common.ConnectionResult;

public final class ConnectionHandler extends LooperHandler {
    public final ServiceClient client;

    public ConnectionHandler(ServiceClient client, Looper looper) {
        super(looper);
        this.client = client;
    }

    /**
     * Runs the holder's onRelease hook first, then unregisters it, which clears its listener and
     * removes it from the client's proxy collection.
     */
    public static final void releaseCallback(Message message) {
        ListenerHolder listenerHolder = (ListenerHolder) message.obj;
        listenerHolder.onRelease();
        listenerHolder.unregister();
    }

    /**
     * Types 1, 2 and 7 are the ones treated as carrying a ListenerHolder in obj.
     */
    public static final boolean isCallbackMessage(Message message) {
        int what = message.what;
        return what == 2 || what == 1 || what == 7;
    }

    @Override
    public final void handleMessage(Message message) {
        PendingIntent pendingIntent;
        // Message belongs to an earlier connection attempt
        if (this.client.connectionGeneration.get() != message.arg1) {
            // Stale messages of other types are dropped without any action.
            if (isCallbackMessage(message)) {
                releaseCallback(message);
                return;
            }
            return;
        }
        int what = message.what;
        // For example, a type 1 message that arrives after isConnecting has turned false is
        // released rather than delivered.
        if ((what == 1 || what == 7 || ((what == 4 && !this.client.allowsLocalFallback()) || what == 5))
                && !this.client.isConnecting()) {
            releaseCallback(message);
            return;
        }
        if (what == 4) {
            ServiceClient.setPendingResult(this.client, new ConnectionResult(message.arg2));
            // When shouldTryFallback holds and tryFallback returns false, the state is set to 3
            // and nothing is reported.
            if (ServiceClient.shouldTryFallback(this.client) && !ServiceClient.tryFallback(this.client)) {
                ServiceClient.setState(this.client, 3, null);
                return;
            }
            // If no pending result was stored, a ConnectionResult with code 8 is reported instead;
            // type 5 uses the same rule.
            ConnectionResult connectionResult = ServiceClient.getPendingResult(this.client) != null
                    ? ServiceClient.getPendingResult(this.client)
                    : new ConnectionResult(8);
            this.client.reportCallbacks.onReportServiceBinding(connectionResult);
            this.client.onConnectionFailed(connectionResult);
            return;
        } else if (what == 5) {
            ConnectionResult pendingResult = ServiceClient.getPendingResult(this.client) != null
                    ? ServiceClient.getPendingResult(this.client)
                    : new ConnectionResult(8);
            this.client.reportCallbacks.onReportServiceBinding(pendingResult);
            this.client.onConnectionFailed(pendingResult);
            return;
        } else if (what == 3) {
            Object obj = message.obj;
            // Any obj that is not a PendingIntent, null included, gives a result with no
            // PendingIntent.
            if (obj instanceof PendingIntent) {
                pendingIntent = (PendingIntent) obj;
            } else {
                pendingIntent = null;
            }
            ConnectionResult reportedResult = new ConnectionResult(message.arg2, pendingIntent);
            this.client.reportCallbacks.onReportServiceBinding(reportedResult);
            this.client.onConnectionFailed(reportedResult);
            return;
        } else if (what == 6) {
            // Callbacks and onSuspended both get the cause from arg2, between setting state 5 and
            // asking transitionState to move from 5 to 1.
            ServiceClient.setState(this.client, 5, null);
            if (ServiceClient.getConnectionCallbacks(this.client) != null) {
                ServiceClient.getConnectionCallbacks(this.client).onConnectionSuspended(message.arg2);
            }
            this.client.onSuspended(message.arg2);
            ServiceClient.transitionState(this.client, 5, 1, null);
            return;
        } else if (what == 2 && !this.client.isConnected()) {
            releaseCallback(message);
            return;
        } else if (isCallbackMessage(message)) {
            ((ListenerHolder) message.obj).invoke();
            return;
        } else {
            // Unknown types are logged with a stack trace and otherwise ignored.
            Log.wtf("GmsClient", "Don't know how to handle message: " + message.what, new Exception());
            return;
        }
    }
}
