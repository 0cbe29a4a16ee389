package app.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.RootTelemetryConfiguration;

/**
 * Rebuilds a RootTelemetryConfiguration from a safe-parcel stream with five numbered fields;
 * fields absent from the stream keep their zero or false defaults.
 */
public final class RootTelemetryConfigurationCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int field1 = 0;
        boolean field2 = false;
        boolean field3 = false;
        int field4 = 0;
        int field5 = 0;
        // Fields may arrive in any order; a repeated id overwrites the earlier value, and ids
        // other than one to five are skipped so newer writers stay readable.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                field1 = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId == 2) {
                field2 = SafeParcelReader.readBoolean(parcel, header);
            } else if (fieldId == 3) {
                field3 = SafeParcelReader.readBoolean(parcel, header);
            } else if (fieldId == 4) {
                field4 = SafeParcelReader.readInt(parcel, header);
            } else {
                if (fieldId != 5) {
                    SafeParcelReader.skipUnknownField(parcel, header);
                } else {
                    field5 = SafeParcelReader.readInt(parcel, header);
                }
            }
        }
        // Checks the loop stopped exactly at the object's declared end rather than overrunning it.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new RootTelemetryConfiguration(field1, field2, field3, field4, field5);
    }

    @Override
    public final Object[] newArray(int i) {
        return new RootTelemetryConfiguration[i];
    }
}
