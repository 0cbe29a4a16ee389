/*
 * Checks how OneWayRequest and DataRequest settle their taskCompletionSource from a response
 * Bundle. A one-way request succeeds with a null result only when the response holds ack true. An
 * empty bundle or ack false fails its task with a RequestException and a fixed message. A data
 * request completes with the very bundle stored under data, or with Bundle.EMPTY when there is
 * none.
 */
package app.rpc;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.google.android.gms.tasks.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    /**
     * A Boolean value is stored as a boolean and any other value as a nested Bundle, so a value of
     * another type fails the cast.
     */
    private static Bundle bundle(String key, Object value) {
        Bundle b = new Bundle();
        if (value instanceof Boolean) b.putBoolean(key, (Boolean) value); else b.putBundle(key, (Bundle) value);
        return b;
    }

    @Test
    public void oneWayRequestCompletesOnlyOnAck() {
        OneWayRequest acked = new OneWayRequest(1, 2, Bundle.EMPTY);
        assertTrue(acked.isOneWay());
        acked.onResponse(bundle("ack", true));
        Task task = acked.taskCompletionSource.getTask();
        assertTrue(task.isSuccessful());
        assertNull(task.getResult());

        for (Bundle response : new Bundle[] {new Bundle(), bundle("ack", false)}) {
            OneWayRequest failed = new OneWayRequest(1, 2, Bundle.EMPTY);
            failed.onResponse(response);
            Exception error = failed.taskCompletionSource.getTask().getException();
            assertTrue(error instanceof RequestException);
            assertEquals("Invalid response to one way request", error.getMessage());
        }
    }

    @Test
    public void twoWayRequestCompletesWithTheDataBundle() {
        Bundle data = bundle("ack", true);
        DataRequest request = new DataRequest(1, 2, Bundle.EMPTY);
        assertFalse(request.isOneWay());
        request.onResponse(bundle("data", data));
        assertSame(data, request.taskCompletionSource.getTask().getResult());

        DataRequest empty = new DataRequest(1, 2, Bundle.EMPTY);
        empty.onResponse(new Bundle());
        assertSame(Bundle.EMPTY, empty.taskCompletionSource.getTask().getResult());
    }
}
