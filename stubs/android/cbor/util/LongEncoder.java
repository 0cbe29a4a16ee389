// Stands in for the long value codec that play-services-fido ships as an obfuscated internal lambda (not
// served, no public name); FieldEncoderBuilder only hands its one instance to a FieldConfig.
package cbor.util;

public enum LongEncoder {
    INSTANCE
}
