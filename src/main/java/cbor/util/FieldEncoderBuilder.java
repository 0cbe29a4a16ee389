/*
 * Creates FieldValue descriptors for long, string and boolean fields, each with its matching
 * encoder and type converter and a FieldConfig carrying this builder's strict flag and field set.
 * withStrictMode and withFields return new builders and leave this one unchanged. Of the
 * constructor's parameters only fields and strict are stored; packageName always holds the
 * constant set at its declaration.
 */
package cbor.util;

import java.util.Set;

public final class FieldEncoderBuilder {
    public final String packageName = "com.google.android.gms.fido";
    public final Set fields;
    public final boolean strict;

    public FieldEncoderBuilder(String packageName, Set fields, boolean bl, boolean bl2, boolean bl3, boolean strict, boolean bl5) {
        this.fields = fields;
        this.strict = strict;
    }

    /**
     * The three factory methods differ only in name, default, encoder and converter; each passes
     * false for the other four FieldConfig flags and true as the last FieldValue argument.
     */
    public final FieldValue longField(String name, long defaultValue) {
        LongEncoder encoder = LongEncoder.INSTANCE;
        LongTypeConverter converter = new LongTypeConverter(Long.class);
        FieldConfig config = new FieldConfig(false, false, false, this.strict, false, this.fields, encoder, converter);
        return new FieldValue(this.packageName, name, defaultValue, config, true);
    }

    public final FieldValue stringField(String name, String defaultValue) {
        StringEncoder encoder = StringEncoder.INSTANCE;
        StringTypeConverter converter = new StringTypeConverter(String.class);
        FieldConfig config = new FieldConfig(false, false, false, this.strict, false, this.fields, encoder, converter);
        return new FieldValue(this.packageName, name, defaultValue, config, true);
    }

    public final FieldValue booleanField(String name, boolean defaultValue) {
        BooleanEncoder encoder = BooleanEncoder.INSTANCE;
        BooleanTypeConverter converter = new BooleanTypeConverter(Boolean.class);
        FieldConfig config = new FieldConfig(false, false, false, this.strict, false, this.fields, encoder, converter);
        return new FieldValue(this.packageName, name, defaultValue, config, true);
    }

    public final FieldEncoderBuilder withStrictMode() {
        return new FieldEncoderBuilder(this.packageName, this.fields, false, false, false, true, false);
    }

    public final FieldEncoderBuilder withFields(Set fields) {
        return new FieldEncoderBuilder(this.packageName, fields, false, false, false, this.strict, false);
    }

    public FieldEncoderBuilder(String packageName) {
        this("com.google.android.gms.fido", ImmutableCollection.of(), false, false, false, false, false);
    }
}
