// Stands in for the flag class that play-services-fido ships under an obfuscated name (not served, no
// public name): a named flag of a package with its default value and its configuration.
package cbor.util;

public final class FieldValue {
    public final String packageName;
    public final String name;
    public final Object defaultValue;
    public final FieldConfig config;

    public FieldValue(String packageName, String name, Object defaultValue, FieldConfig config, boolean unused) {
        this.packageName = packageName;
        this.name = name;
        this.defaultValue = defaultValue;
        this.config = config;
    }
}
