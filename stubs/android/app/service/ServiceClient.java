// Stands in for com.google.android.gms.common.internal.BaseGmsClient (play-services-basement): the
// members its connection handler uses are package-private accessors and protected fields there, out of
// reach of this package. Only those members, with BaseGmsClient's connection states (1 disconnected,
// 2 connecting, 3 connecting to a local fallback, 4 connected, 5 disconnecting); no service is bound.
package app.service;

import android.os.IInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.BaseGmsClient;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ServiceClient {
    /** Counts disconnects; a handler message carries the count it was sent under in arg1. */
    public final AtomicInteger connectionGeneration = new AtomicInteger();
    public BaseGmsClient.ConnectionProgressReportCallbacks reportCallbacks;
    private final BaseGmsClient.BaseConnectionCallbacks connectionCallbacks;
    private final ArrayList<ListenerHolder> callbackProxies = new ArrayList<>();
    private final Object lock = new Object();
    private ConnectionResult pendingResult;
    private int state = 1;
    private IInterface service;

    protected ServiceClient(BaseGmsClient.BaseConnectionCallbacks connectionCallbacks) {
        this.connectionCallbacks = connectionCallbacks;
    }

    /** Whether a failed connection may fall back to a local service (enableLocalFallback); no by default. */
    protected boolean allowsLocalFallback() {
        return false;
    }

    public boolean isConnecting() {
        synchronized (lock) {
            return state == 2 || state == 3;
        }
    }

    public boolean isConnected() {
        synchronized (lock) {
            return state == 4;
        }
    }

    protected void onConnectionFailed(ConnectionResult result) {
    }

    protected void onSuspended(int cause) {
    }

    public static void setPendingResult(ServiceClient client, ConnectionResult result) {
        client.pendingResult = result;
    }

    public static ConnectionResult getPendingResult(ServiceClient client) {
        return client.pendingResult;
    }

    public static boolean shouldTryFallback(ServiceClient client) {
        return client.allowsLocalFallback();
    }

    /** Starts the local fallback service; there is none here, so it never starts. */
    public static boolean tryFallback(ServiceClient client) {
        return false;
    }

    public static void setState(ServiceClient client, int state, IInterface service) {
        synchronized (client.lock) {
            // Only stores the pair. BaseGmsClient's own state change also binds or unbinds the
            // service connection and requires a service exactly in state 4.
            client.state = state;
            client.service = service;
        }
    }

    /** Moves to {@code to} only from {@code from}; returns whether it moved. */
    public static boolean transitionState(ServiceClient client, int from, int to, IInterface service) {
        synchronized (client.lock) {
            if (client.state != from) {
                return false;
            }
            setState(client, to, service);
            return true;
        }
    }

    public static BaseGmsClient.BaseConnectionCallbacks getConnectionCallbacks(ServiceClient client) {
        return client.connectionCallbacks;
    }

    public static ArrayList<ListenerHolder> getCallbackProxies(ServiceClient client) {
        return client.callbackProxies;
    }
}
