package cbor.util;

import java.util.Comparator;

public enum LexicographicalComparator implements Comparator
{
    INSTANCE;

    /**
     * Compares byte arrays as unsigned values, so 0xFF sorts after 0x01. On a shared prefix the
     * shorter array comes first. Results are differences, not just -1, 0 or 1.
     */
    @Override
    public final int compare(Object object, Object object2) {
        byte[] byArray = (byte[])object;
        byte[] byArray2 = (byte[])object2;
        int n = Math.min(byArray.length, byArray2.length);
        for (int i = 0; i < n; ++i) {
            int n2 = (byArray[i] & 0xFF) - (byArray2[i] & 0xFF);
            if (n2 == 0) continue;
            return n2;
        }
        return byArray.length - byArray2.length;
    }

    @Override
    public final String toString() {
        return "UnsignedBytes.lexicographicalComparator() (pure Java version)";
    }
}
