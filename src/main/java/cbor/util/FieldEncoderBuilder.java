package cbor.util;

import java.util.Set;

/**
 * Builder that is never changed in place. The with methods return new builders, and each field
 * method builds a fresh config from the current strict flag and field set.
 */
public final class FieldEncoderBuilder {
    public final String packageName = "com.google.android.gms.fido";
    public final Set fields;
    public final boolean strict;

    /**
     * Only the field set and the strict flag are kept; the other arguments do not affect the
     * builder.
     */
    public FieldEncoderBuilder(String string2, Set set, boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5) {
        this.fields = set;
        this.strict = bl4;
    }

    public final FieldValue longField(String string2, long l) {
        Long l2 = l;
        LongEncoder encoder = LongEncoder.INSTANCE;
        LongTypeConverter converter = new LongTypeConverter(Long.class);
        boolean bl = this.strict;
        Set set = this.fields;
        FieldConfig config = new FieldConfig(false, false, false, bl, false, set, encoder, converter);
        return new FieldValue(this.packageName, string2, l2, config, true);
    }

    public final FieldValue stringField(String string2, String string3) {
        StringEncoder encoder = StringEncoder.INSTANCE;
        StringTypeConverter converter = new StringTypeConverter(String.class);
        boolean bl = this.strict;
        Set set = this.fields;
        FieldConfig config = new FieldConfig(false, false, false, bl, false, set, encoder, converter);
        return new FieldValue(this.packageName, string2, string3, config, true);
    }

    public final FieldValue booleanField(String string2, boolean bl) {
        Boolean bl2 = bl;
        BooleanEncoder encoder = BooleanEncoder.INSTANCE;
        BooleanTypeConverter converter = new BooleanTypeConverter(Boolean.class);
        boolean bl3 = this.strict;
        Set set = this.fields;
        FieldConfig config = new FieldConfig(false, false, false, bl3, false, set, encoder, converter);
        return new FieldValue(this.packageName, string2, bl2, config, true);
    }

    /**
     * Keeps the current field set and turns strict mode on.
     */
    public final FieldEncoderBuilder withStrictMode() {
        return new FieldEncoderBuilder(this.packageName, this.fields, false, false, false, true, false);
    }

    /**
     * Replaces the field set and keeps the current strict flag.
     */
    public final FieldEncoderBuilder withFields(Set set) {
        return new FieldEncoderBuilder(this.packageName, set, false, false, false, this.strict, false);
    }

    /**
     * Starts non-strict with an empty field set.
     */
    public FieldEncoderBuilder(String string2) {
        this("com.google.android.gms.fido", ImmutableCollection.of(), false, false, false, false, false);
    }
}
