package app.adid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for hand-written binder proxies. It wraps a receiver
 * {@link IBinder} and exposes:
 *
 * <ul>
 *   <li>{@link #newParcel()} – obtain a {@link Parcel} pre-loaded with the
 *       interface token (so callers just append their arguments), and</li>
 *   <li>{@link #transactAndRead(int, Parcel)} – perform the transaction,
 *       recycle the request parcel, call {@code readException()}, and hand back
 *       the filled reply parcel.</li>
 * </ul>
 */
public abstract class BinderProxy implements IInterface {

    /** The Google Play advertising-id service descriptor. */
    private static final String DESCRIPTOR =
            "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /** Transport to the target service. */
    public final IBinder binder;

    /** Interface token written into every outgoing parcel. */
    public final String descriptor;

    public BinderProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        // The descriptor argument is ignored; the field always holds the
        // advertising-id descriptor.
        this.descriptor = DESCRIPTOR;
    }

    /** Obtain a parcel pre-stamped with {@link #descriptor} for a new call. */
    public final Parcel newParcel() {
        Parcel parcel = Parcel.obtain();
        // The token goes first because the receiving side checks it before reading any argument.
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    /**
     * Transact on {@code code} with {@code request} (consumed/recycled), check
     * for an exception in the reply, and return the reply parcel containing the
     * call's results. The reply must eventually be recycled by the caller.
     */
    public final Parcel transactAndRead(int code, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 makes this a blocking call that returns once the reply is filled.
            binder.transact(code, request, reply, 0);
            // Rethrows an exception the remote side wrote into the reply, before any result is
            // read from it.
            reply.readException();
        } catch (RuntimeException e) {
            // The reply is not returned on this path, so it is recycled before rethrowing.
            reply.recycle();
            throw e;
        } finally {
            // The request is recycled whether or not the call succeeds, so callers must not touch
            // it afterwards.
            request.recycle();
        }
        return reply;
    }
}
