package y9;

public final class d_2 implements Comparable {

    /**
     * Inside d_2, a_2 names the nested class, not y9.a_2.
     */
    public static final a_2 q = new a_2(null);
    /**
     * This is version 1.9.24, created once and shared.
     */
    public static final d_2 r = e_2.a();

    public final int m;

    public final int n;

    public final int o;

    // packed form of the three components, used for comparison
    public final int p;

    public d_2(int major, int minor, int patch) {
        this.m = major;
        this.n = minor;
        this.o = patch;
        // For 1.9.24 the packed value is 65536 + 2304 + 24 = 67864.
        this.p = b(major, minor, patch);
    }

    public int a(d_2 other) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(other, "other");
        // While each component stays within 0..255, p is below 2^24, so this subtraction cannot
        // overflow.
        return this.p - other.p;
    }

    // one byte per component
    public final int b(int major, int minor, int patch) {
        if (!new kotlin.ranges.IntRange(0, 255).contains(major) || !new kotlin.ranges.IntRange(0, 255).contains(minor) || !new kotlin.ranges.IntRange(0, 255).contains(patch)) {
            throw new IllegalArgumentException("Version components are out of range: " + major + "." + minor + "." + patch);
        }
        return (major << 16) + (minor << 8) + patch;
    }

    public int compareTo(Object other) {
        return a((d_2) other);
    }

    public boolean equals(Object other) {
        boolean sameType;
        if (this == other) {
            sameType = true;
        } else {
            sameType = other instanceof d_2;
        }
        if (!sameType) {
            return false;
        }
        // Equality and hashCode both use only p, so they stay consistent with compareTo.
        return this.p == ((d_2) other).p;
    }

    public int hashCode() {
        return this.p;
    }

    public String toString() {
        return this.m + "." + this.n + "." + this.o;
    }

    public static final class a_2 {
        public a_2() {
        }

        public a_2(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
