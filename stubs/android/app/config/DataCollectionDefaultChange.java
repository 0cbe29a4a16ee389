// Stands in for com.google.firebase.DataCollectionDefaultChange (firebase-common, not served): the
// event sent when the app's data-collection default changes.
package app.config;

public final class DataCollectionDefaultChange {
    public final boolean enabled;

    public DataCollectionDefaultChange(boolean enabled) {
        this.enabled = enabled;
    }
}
