// Stands in for com.google.firebase.analytics.connector.AnalyticsConnector (firebase-measurement-connector,
// not served): what other SDKs call to log events and set user properties.
package app.analytics;

import android.os.Bundle;

public interface AnalyticsService {
    void setUserProperty(String origin, String name, Object value);

    void logEvent(String origin, String name, Bundle extras);
}
