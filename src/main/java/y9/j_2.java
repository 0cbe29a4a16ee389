package y9;

import java.io.Serializable;

public abstract class j_2 implements Serializable {

    /**
     * Inside j_2, a_2 names the nested class, not y9.a_2.
     */
    public static final a_2 m = new a_2(null);

    public static final class a_2 {
        public a_2() {
        }

        public a_2(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final class b_2 implements Serializable {
        public final Throwable m;

        public b_2(Throwable exception) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(exception, "exception");
            this.m = exception;
        }

        public boolean equals(Object other) {
            return (other instanceof b_2) && kotlin.jvm.internal.Intrinsics.areEqual(this.m, ((b_2) other).m);
        }

        public int hashCode() {
            return this.m.hashCode();
        }

        public String toString() {
            return "Failure(" + this.m + ')';
        }
    }

    /**
     * Returns its argument unchanged, whether it is a plain value or a b_2 wrapper.
     */
    public static Object a(Object item) {
        return item;
    }

    /**
     * Returns the wrapped throwable for a b_2, and null for any other value, including null.
     */
    public static final Throwable b(Object value) {
        if (value instanceof b_2) {
            return ((b_2) value).m;
        }
        return null;
    }

    /**
     * Only a b_2 wrapper counts as a failure.
     */
    public static final boolean c(Object value) {
        return value instanceof b_2;
    }
}
