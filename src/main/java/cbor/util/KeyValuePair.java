package cbor.util;

/**
 * Holds a number key and value. Neither is checked for null.
 */
public final class KeyValuePair {
    public final CborNumber key;
    public final CborNumber value;

    public KeyValuePair(CborNumber cborNumber, CborNumber cborNumber2) {
        this.key = cborNumber;
        this.value = cborNumber2;
    }

    public final CborNumber getKey() {
        return this.key;
    }

    public final CborNumber getValue() {
        return this.value;
    }
}
