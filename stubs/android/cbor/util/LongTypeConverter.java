// Stands in for the long type converter that play-services-fido ships as an obfuscated internal lambda
// (not served, no public name); FieldEncoderBuilder only creates it for the value class and stores it.
package cbor.util;

public final class LongTypeConverter {
    public final Class type;

    public LongTypeConverter(Class type) {
        this.type = type;
    }
}
