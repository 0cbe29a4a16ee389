package app.adid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Proxy over a remote {@link android.os.IBinder} that speaks the
 * advertising-identifier interface. Each {@link AdvertisingIdService} call is
 * sent as a synchronous {@link android.os.Parcel} transaction:
 * <ul>
 *   <li>code 1 – {@code getId()}: no arguments, a string in the reply.</li>
 *   <li>code 2 – {@code isAdTrackingLimited(boolean)}: a boolean argument, a
 *       boolean in the reply.</li>
 * </ul>
 */
public final class AdvertisingIdProxy extends BinderProxy implements AdvertisingIdService {

    public AdvertisingIdProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel reply = transactAndRead(1, newParcel());
        // The result is read before recycling, since a recycled parcel must not be read.
        String result = reply.readString();
        reply.recycle();
        return result;
    }

    @Override
    public final boolean isAdTrackingLimited(boolean defaultHint) throws RemoteException {
        // newParcel() already holds the interface token, so the boolean is the only argument
        // written.
        Parcel request = newParcel();
        ParcelHelper.writeBoolean(request, defaultHint);
        // transactAndRead recycles the request; only the reply is left to recycle here.
        Parcel reply = transactAndRead(2, request);
        boolean result = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return result;
    }
}
