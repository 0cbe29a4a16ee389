/*
 * Drives ConnectionHandler.handleMessage directly, with no looper dispatch, using messages built
 * by handle(), which stamps arg1 with the client's current connectionGeneration. The client's
 * overridden hooks, its connection callbacks and reportCallbacks all append to the shared events
 * list, and each test compares that list with the expected order. The fallback field is read by
 * allowsLocalFallback, so setting it partway through a test changes how the next failure message
 * is handled. Each ListenerHolder is added to the client's callback proxies before its message is
 * handled, and the first test checks that the list is empty afterwards.
 */
package app.service;

import static org.junit.Assert.*;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.BaseGmsClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionHandlerTest {
    private final List<String> events = new ArrayList<>();
    private boolean fallback;
    private final ServiceClient client = new ServiceClient(new BaseGmsClient.BaseConnectionCallbacks() {
        @Override
        public void onConnected(Bundle hint) {
        }

        @Override
        public void onConnectionSuspended(int cause) {
            events.add("callbacks suspended " + cause);
        }
    }) {
        @Override
        protected boolean allowsLocalFallback() {
            return fallback;
        }

        @Override
        protected void onConnectionFailed(ConnectionResult result) {
            events.add("failed " + result.getErrorCode());
        }

        @Override
        protected void onSuspended(int cause) {
            events.add("suspended " + cause);
        }
    };
    private final ConnectionHandler handler = new ConnectionHandler(client, Looper.getMainLooper());

    {
        // Set in an instance initializer, which runs after the client field exists. A "+" marks a
        // result with a resolution, so the result built from the PendingIntent logs "report 6+".
        client.reportCallbacks = result -> events.add("report " + result.getErrorCode() + (result.hasResolution() ? "+" : ""));
    }

    private void handle(int what, int arg2, Object obj) {
        // arg1 carries the generation. A message whose arg1 differs from the current generation,
        // such as 99 below, is handled as stale.
        handler.handleMessage(Message.obtain(handler, what, client.connectionGeneration.get(), arg2, obj));
    }

    private ListenerHolder holder(String name) {
        ListenerHolder holder = new ListenerHolder(client, name) {
            @Override
            public void deliver(Object listener) {
                events.add("deliver " + listener);
            }

            @Override
            public void onRelease() {
                events.add("release " + name);
            }
        };
        // Registered so the test can check that every holder leaves the proxies list once it has
        // been delivered or released.
        ServiceClient.getCallbackProxies(client).add(holder);
        return holder;
    }

    @Test
    public void callbackMessagesAreDeliveredOrReleased() {
        // Before any setState call, messages 2 and 1 release their holders. After setState(client,
        // 2, null), message 7 delivers its holder.
        handle(2, 0, holder("notConnected"));
        handle(1, 0, holder("notConnecting"));
        ServiceClient.setState(client, 2, null);
        handle(7, 0, holder("connecting"));
        ServiceClient.setState(client, 4, null);
        // Generation 99 does not match the current one, so this holder is released even though a
        // later current message 2 in the same state delivers.
        handler.handleMessage(Message.obtain(handler, 2, 99, 0, holder("stale")));
        handle(2, 0, holder("connected"));
        assertEquals(Arrays.asList("release notConnected", "release notConnecting", "deliver connecting",
                "release stale", "deliver connected"), events);
        assertTrue(ServiceClient.getCallbackProxies(client).isEmpty());
    }

    @Test
    public void failureAndSuspensionMessages() {
        ServiceClient.setState(client, 2, null);
        // Message 5 carries no result, yet it yields error code 8. For messages 4 and 3, arg2
        // supplies the code (7 and 6) that reaches both reportCallbacks and onConnectionFailed.
        handle(5, 0, null);
        handle(4, 7, null);
        PendingIntent resolution = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(),
                PendingIntent.FLAG_IMMUTABLE);
        handle(3, 6, resolution);
        // With fallback on, message 4 with code 9 adds no events and leaves the client connecting.
        fallback = true;
        handle(4, 9, null);
        assertTrue(client.isConnecting());
        ServiceClient.setState(client, 4, null);
        // Suspension reaches the callbacks' onConnectionSuspended before the client's onSuspended,
        // and it leaves the client neither connected nor connecting.
        handle(6, 3, null);
        assertFalse(client.isConnected() || client.isConnecting());
        assertEquals(Arrays.asList("report 8", "failed 8", "report 7", "failed 7", "report 6+", "failed 6",
                "callbacks suspended 3", "suspended 3"), events);
    }
}
