/*
 * Orders byte arrays by their first differing byte read as unsigned, so 0x01 sorts before 0xFF (1
 * - 255 = -254); when one array is a prefix of the other, the shorter comes first.
 */
package cbor.util;

import java.util.Comparator;

public enum LexicographicalComparator implements Comparator
{
    INSTANCE;

    @Override
    public final int compare(Object first, Object second) {
        byte[] left = (byte[])first;
        byte[] right = (byte[])second;
        int minLength = Math.min(left.length, right.length);
        for (int i = 0; i < minLength; ++i) {
            int result = (left[i] & 0xFF) - (right[i] & 0xFF);
            if (result == 0) continue;
            return result;
        }
        return left.length - right.length;
    }

    @Override
    public final String toString() {
        return "UnsignedBytes.lexicographicalComparator() (pure Java version)";
    }
}
