// Stands in for com.google.firebase.FirebaseApp (firebase-common, not served): the two answers the
// analytics connector asks of the app it is created for.
package app.config;

public interface AnalyticsOptions {
    /** Whether this is the default app (FirebaseApp.isDefaultApp), the only one that runs analytics. */
    boolean isAnalyticsEnabled();

    boolean isDataCollectionDefaultEnabled();
}
