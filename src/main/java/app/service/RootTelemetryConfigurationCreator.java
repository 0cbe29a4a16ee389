/*
 * Rebuilds a RootTelemetryConfiguration from a Parcel in SafeParcelable format. Fields 1 to 5 go
 * to the version, the two telemetry flags, the batch period and the per-batch invocation limit, in
 * that order. Each defaults to 0 or false when absent, and any other field ID is skipped.
 */
package app.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.RootTelemetryConfiguration;

public final class RootTelemetryConfigurationCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int version = 0;
        boolean methodInvocationTelemetryEnabled = false;
        boolean methodTimingTelemetryEnabled = false;
        int batchPeriodMillis = 0;
        int maxMethodInvocationsInBatch = 0;
        // Each pass reads one field header, which gives the field ID and the size used to read or
        // skip that field's payload.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                version = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId == 2) {
                methodInvocationTelemetryEnabled = SafeParcelReader.readBoolean(parcel, header);
            } else if (fieldId == 3) {
                methodTimingTelemetryEnabled = SafeParcelReader.readBoolean(parcel, header);
            } else if (fieldId == 4) {
                batchPeriodMillis = SafeParcelReader.readInt(parcel, header);
            } else {
                // Testing field 5 inside the else gives the same result as a fifth else-if branch.
                if (fieldId != 5) {
                    SafeParcelReader.skipUnknownField(parcel, header);
                } else {
                    maxMethodInvocationsInBatch = SafeParcelReader.readInt(parcel, header);
                }
            }
        }
        // For example, a parcel holding only fields 1 and 4 yields those two ints, with both flags
        // false and the invocation limit 0; ensureAtEnd throws if the reads did not finish exactly
        // at end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new RootTelemetryConfiguration(version, methodInvocationTelemetryEnabled, methodTimingTelemetryEnabled,
                batchPeriodMillis, maxMethodInvocationsInBatch);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns an array of nulls of the requested size, as Parcel needs when it reads arrays of
        // this type.
        return new RootTelemetryConfiguration[size];
    }
}
