// Stands in for com.google.android.gms.common.api.internal.ConnectionCallbacks (play-services-base, not
// served): what a client is told when its connection comes up or is suspended.
package app.api;

import android.os.Bundle;

public interface ApiConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
}
