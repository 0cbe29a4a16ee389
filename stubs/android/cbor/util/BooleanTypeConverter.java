// Stands in for the boolean type converter that play-services-fido ships as an obfuscated internal lambda
// (not served, no public name); FieldEncoderBuilder only creates it for the value class and stores it.
package cbor.util;

public final class BooleanTypeConverter {
    public final Class type;

    public BooleanTypeConverter(Class type) {
        this.type = type;
    }
}
