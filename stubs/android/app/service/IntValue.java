// Stands in for play-services-basement's com.google.android.gms.common.internal.zzak, a safe-parcelable
// holding one int (field id 1) whose constructor is package-private there.
package app.service;

public final class IntValue {
    public final int value;

    public IntValue(int value) {
        this.value = value;
    }
}
