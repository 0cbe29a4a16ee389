/*
 * Checks AdvertisingIdProxy against a local Binder that stands in for the remote service. It
 * covers the id call, the boolean call in both directions, and a remote exception coming back as
 * an IllegalStateException.
 */
package app.adid;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdProxyTest {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    @Test
    public void parcelRoundTripThroughBinder() throws Exception {
        List<Boolean> received = new ArrayList<>();
        boolean[] fail = {false};
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Fails the transaction unless the proxy wrote the expected interface token first.
                data.enforceInterface(DESCRIPTOR);
                if (fail[0]) {
                    reply.writeException(new IllegalStateException("remote failure"));
                } else if (code == 1) {
                    reply.writeNoException();
                    reply.writeString("ad-id-1");
                } else {
                    received.add(ParcelHelper.readBoolean(data));
                    reply.writeNoException();
                    ParcelHelper.writeBoolean(reply, false);
                }
                return true;
            }
        };
        AdvertisingIdProxy proxy = new AdvertisingIdProxy(service);
        assertSame(service, proxy.asBinder());
        assertEquals("ad-id-1", proxy.getId());
        assertFalse(proxy.isAdTrackingLimited(false));
        proxy.isAdTrackingLimited(true);
        // Confirms that the arguments reached the service in call order, not just that the replies
        // came back.
        assertEquals(List.of(false, true), received);
        // From here on, every transaction replies with an exception instead of a result.
        fail[0] = true;
        try {
            proxy.getId();
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("remote failure", expected.getMessage());
        }
    }
}
