/*
 * Walks field headers until the end offset taken from the object header, skipping every field
 * whose ID is not 1; if field 1 appears twice, the last value read wins.
 */
package app.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads an IntValue whose only known field is id 1, an int that defaults to zero when absent.
 */
public final class IntValueCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int value = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                value = SafeParcelReader.readInt(parcel, header);
            }
        }
        // ensureAtEnd throws when the read position does not land exactly on end, so a truncated
        // or overrun parcel fails instead of yielding a value.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new IntValue(value);
    }

    @Override
    public final Object[] newArray(int size) {
        return new IntValue[size];
    }
}
