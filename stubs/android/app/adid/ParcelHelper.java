// Stands in for com.google.android.aidl.Codecs, which Play services ships only shaded under obfuscated
// names (not served under a public name): the boolean encoding of AIDL parcels, an int 1 or 0.
package app.adid;

import android.os.Parcel;

public final class ParcelHelper {
    private ParcelHelper() {
    }

    public static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    public static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}
