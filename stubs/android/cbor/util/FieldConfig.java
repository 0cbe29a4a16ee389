// Stands in for the flag configuration class that play-services-fido ships under an obfuscated name
// (not served, no public name): it keeps what FieldEncoderBuilder passes, of which the strict flag,
// the field set, the encoder and the converter carry information.
package cbor.util;

import java.util.Set;

public final class FieldConfig {
    public final boolean strict;
    public final Set fields;
    public final Object encoder;
    public final Object converter;

    public FieldConfig(boolean a, boolean b, boolean c, boolean strict, boolean e, Set fields, Object encoder, Object converter) {
        this.strict = strict;
        this.fields = fields;
        this.encoder = encoder;
        this.converter = converter;
    }
}
