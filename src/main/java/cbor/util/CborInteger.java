/*
 * Wraps a long as a CBOR integer whose major type follows its sign. Equality needs the exact class
 * and the same value, and ordering goes by major type first, then by magnitude.
 */
package cbor.util;

import java.util.Arrays;

public final class CborInteger
extends CborNumber {
    public final long value;

    public CborInteger(long value) {
        this.value = value;
    }

    @Override
    public final int getMajorType() {
        // Uses the initial byte of an unsigned integer (0) for zero and up, or of a negative
        // integer (32) below zero, and lets majorTypeOf read the type from it.
        byte initialByte = this.value >= 0L ? 0 : (byte)32;
        return CborNumber.majorTypeOf(initialByte);
    }

    @Override
    public final int compareTo(Object object) {
        CborNumber other = (CborNumber)object;
        if (this.getMajorType() != other.getMajorType()) {
            return this.getMajorType() - other.getMajorType();
        }
        // Equal major types mean both values share a sign, so their absolute values decide the
        // order: -2 against -9 compares 2 with 9 and gives -1.
        long magnitude = Math.abs(this.value);
        long otherMagnitude = Math.abs(((CborInteger)other).value);
        if (magnitude < otherMagnitude) {
            return -1;
        }
        return magnitude > otherMagnitude ? 1 : 0;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (CborInteger.class != object.getClass()) {
            return false;
        }
        CborInteger other = (CborInteger)object;
        return this.value == other.value;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.getMajorType(), this.value});
    }

    @Override
    public final String toString() {
        return Long.toString(this.value);
    }

    public final long getValue() {
        return this.value;
    }
}
