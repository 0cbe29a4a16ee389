// Stands in for the CBOR value base class that play-services-fido ships shaded under an obfuscated
// name (not served, no public name): the ordering contract and the major-type helper CborInteger uses.
package cbor.util;

public abstract class CborNumber implements Comparable {
    /** The CBOR major type of a value: the top three bits of its initial byte. */
    public static int majorTypeOf(byte initialByte) {
        return (initialByte >> 5) & 7;
    }

    public abstract int getMajorType();
}
