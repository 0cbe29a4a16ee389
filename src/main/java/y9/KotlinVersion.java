package y9;

public final class KotlinVersion implements Comparable {

    /**
     * The companion object, which has no members here.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * This is version 1.9.24, created once and shared.
     */
    public static final KotlinVersion CURRENT = KotlinVersionCurrentValue.get();

    public final int major;

    public final int minor;

    public final int patch;

    // packed form of the three components, used for comparison
    public final int version;

    /**
     * Any component outside 0..255 throws IllegalArgumentException from versionOf, so every
     * instance has a valid packed version.
     */
    public KotlinVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        // For 1.9.24 the packed value is 65536 + 2304 + 24 = 67864.
        this.version = versionOf(major, minor, patch);
    }

    /**
     * Only the sign matters; 1.9.24 against 1.9.0 gives 24.
     */
    public int compareTo(KotlinVersion other) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(other, "other");
        // While each component stays within 0..255, version is below 2^24, so this subtraction
        // cannot overflow.
        return this.version - other.version;
    }

    // one byte per component
    public final int versionOf(int major, int minor, int patch) {
        // The ranges are inclusive: 255 passes, while 256 and -1 throw.
        if (!new kotlin.ranges.IntRange(0, 255).contains(major) || !new kotlin.ranges.IntRange(0, 255).contains(minor) || !new kotlin.ranges.IntRange(0, 255).contains(patch)) {
            throw new IllegalArgumentException("Version components are out of range: " + major + "." + minor + "." + patch);
        }
        return (major << 16) + (minor << 8) + patch;
    }

    /**
     * A null argument fails the null check in compareTo, and any other type throws
     * ClassCastException.
     */
    public int compareTo(Object other) {
        return compareTo((KotlinVersion) other);
    }

    public boolean equals(Object other) {
        boolean sameType;
        if (this == other) {
            sameType = true;
        } else {
            sameType = other instanceof KotlinVersion;
        }
        if (!sameType) {
            return false;
        }
        // Equality and hashCode both use only version, so they stay consistent with compareTo.
        return this.version == ((KotlinVersion) other).version;
    }

    public int hashCode() {
        return this.version;
    }

    public String toString() {
        // Prints the components, not the packed value, e.g. 1.9.24.
        return this.major + "." + this.minor + "." + this.patch;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
