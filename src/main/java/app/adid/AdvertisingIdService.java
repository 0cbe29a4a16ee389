package app.adid;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Interface of the advertising-identifier service
 * ({@code com.google.android.gms.ads.identifier.internal.IAdvertisingIdService}).
 */
public interface AdvertisingIdService extends IInterface {

    /** @return the advertising identifier string. */
    String getId() throws RemoteException;

    /**
     * @param defaultHint boolean argument of the call.
     * @return the boolean returned by the service.
     */
    boolean isAdTrackingLimited(boolean defaultHint) throws RemoteException;
}
