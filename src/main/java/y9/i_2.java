package y9;

import java.io.Serializable;

public final class i_2 implements Serializable {
    public final Object m;
    public final Object n;

    public i_2(Object first, Object second) {
        this.m = first;
        this.n = second;
    }

    /**
     * a() and c() both return the first component, and b() and d() both return the second.
     */
    public final Object a() {
        return this.m;
    }

    public final Object b() {
        return this.n;
    }

    public final Object c() {
        return this.m;
    }

    public final Object d() {
        return this.n;
    }

    /**
     * Both components are compared with Intrinsics.areEqual, so equality depends on the order of first and
     * second.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof i_2)) {
            return false;
        }
        i_2 pair = (i_2) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.m, pair.m)) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.n, pair.n);
    }

    public int hashCode() {
        Object first = this.m;
        int secondHash = 0;
        // A null component hashes as 0. For component hashes 1 and 2 the result is 1 * 31 + 2 =
        // 33.
        int hashCode = (first == null ? 0 : first.hashCode()) * 31;
        Object second = this.n;
        if (second != null) {
            secondHash = second.hashCode();
        }
        return hashCode + secondHash;
    }

    public String toString() {
        return "(" + this.m + ", " + this.n + ")";
    }
}
