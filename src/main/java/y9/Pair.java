package y9;

import java.io.Serializable;

public final class Pair implements Serializable {
    /**
     * The constructor stores the references as given; nothing is copied, and either may be null.
     */
    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    /**
     * component1() and getFirst() both return the first component, and component2() and
     * getSecond() both return the second.
     */
    public final Object component1() {
        return this.first;
    }

    public final Object component2() {
        return this.second;
    }

    public final Object getFirst() {
        return this.first;
    }

    public final Object getSecond() {
        return this.second;
    }

    /**
     * Both components are compared with Intrinsics.areEqual, so equality depends on the order of first and
     * second.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Pair is final, so this instanceof admits no subclass with different equality.
        if (!(other instanceof Pair)) {
            return false;
        }
        Pair pair = (Pair) other;
        // areEqual treats two nulls as equal.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.first, pair.first)) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.second, pair.second);
    }

    public int hashCode() {
        Object first = this.first;
        int secondHash = 0;
        // A null component hashes as 0. For component hashes 1 and 2 the result is 1 * 31 + 2 =
        // 33.
        int hashCode = (first == null ? 0 : first.hashCode()) * 31;
        Object second = this.second;
        if (second != null) {
            secondHash = second.hashCode();
        }
        return hashCode + secondHash;
    }

    public String toString() {
        // A null component prints as null, e.g. (1, null).
        return "(" + this.first + ", " + this.second + ")";
    }
}
