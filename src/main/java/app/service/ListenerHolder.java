/*
 * Wraps a listener for a single delivery. invoke hands the current listener to the subclass's
 * deliver, marks the holder used and unregisters it; clearValue and unregister drop the listener
 * without delivering it.
 */
package app.service;

import android.util.Log;

public abstract class ListenerHolder {
    public Object listener;
    public boolean used;
    public final ServiceClient client;

    public ListenerHolder(ServiceClient client, Object listener) {
        this.client = client;
        this.listener = listener;
        this.used = false;
    }

    public abstract void deliver(Object item);

    public abstract void onRelease();

    public final void invoke() {
        Object obj;
        synchronized (this) {
            obj = this.listener;
            if (this.used) {
                Log.w("GmsClient", "Callback proxy " + toString() + " being reused. This is not safe.");
            }
        }
        // deliver runs outside the lock, so a long delivery does not block clearValue; if
        // clearValue ran first, nothing is delivered.
        if (obj != null) {
            deliver(obj);
        }
        synchronized (this) {
            this.used = true;
        }
        unregister();
    }

    public final void clearValue() {
        synchronized (this) {
            this.listener = null;
        }
    }

    public final void unregister() {
        clearValue();
        // Removal happens while holding the client's proxy collection as a lock.
        synchronized (ServiceClient.getCallbackProxies(this.client)) {
            ServiceClient.getCallbackProxies(this.client).remove(this);
        }
    }
}
