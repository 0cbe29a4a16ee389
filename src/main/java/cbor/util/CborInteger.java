package cbor.util;

import java.util.Arrays;

public final class CborInteger
extends CborNumber {
    public final long value;

    public CborInteger(long l) {
        this.value = l;
    }

    @Override
    public final int getMajorType() {
        long l = this.value;
        // Non-negative values pass 0 and negative values pass 32 as the initial byte when taking
        // the major type.
        byte by = l >= 0L ? 0 : (byte)32;
        return CborNumber.majorTypeOf(by);
    }

    /**
     * Orders by major type first, then by magnitude within one type, so -1 sorts before -5.
     * Another number with the same major type must be a CborInteger.
     */
    @Override
    public final int compareTo(Object object) {
        CborNumber cborNumber = (CborNumber)object;
        if (this.getMajorType() != cborNumber.getMajorType()) {
            return this.getMajorType() - cborNumber.getMajorType();
        }
        cborNumber = (CborInteger)cborNumber;
        long l = this.value;
        long l2 = Math.abs(l);
        l = Math.abs(((CborInteger)cborNumber).value);
        if (l2 < l) {
            return -1;
        }
        return l2 > l ? 1 : 0;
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
        // Including the major type stays consistent with equals, because the major type derives
        // from value.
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
