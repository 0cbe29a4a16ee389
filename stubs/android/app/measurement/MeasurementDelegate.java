// Stands in for com.google.android.gms.measurement.api.AppMeasurementSdk (play-services-measurement-api,
// not served). The measurement service it hands calls to is not available, so calls are only logged.
package app.measurement;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class MeasurementDelegate {
    private static volatile MeasurementDelegate instance;
    private volatile boolean enabled = true;

    private MeasurementDelegate() {
    }

    /** The one instance of the process; the arguments configure it only on the first call. */
    public static MeasurementDelegate getInstance(Context context, String origin, String appId, String gmpAppId, Bundle bundle) {
        synchronized (MeasurementDelegate.class) {
            if (instance == null) {
                instance = new MeasurementDelegate();
                instance.enabled = bundle == null || bundle.getBoolean("dataCollectionDefaultEnabled", true);
            }
            return instance;
        }
    }

    public void logEvent(String origin, String name, Bundle params) {
        if (enabled) {
            Log.v("FA", "Event " + origin + "/" + name + " " + params);
        }
    }

    public void setUserProperty(String origin, String name, Object value) {
        if (enabled) {
            Log.v("FA", "User property " + origin + "/" + name + " = " + value);
        }
    }

    public void setMeasurementEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
