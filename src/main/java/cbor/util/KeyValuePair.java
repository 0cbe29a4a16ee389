/*
 * Holds a CborNumber key and a CborNumber value in final fields, read directly or through the
 * getters.
 */
package cbor.util;

public final class KeyValuePair {
    public final CborNumber key;
    public final CborNumber value;

    public KeyValuePair(CborNumber key, CborNumber value) {
        this.key = key;
        this.value = value;
    }

    public final CborNumber getKey() {
        return this.key;
    }

    public final CborNumber getValue() {
        return this.value;
    }
}
