package y9;

import java.io.Serializable;

/**
 * A result is held as a plain Object: any value means success, and only a Failure means failure.
 */
public abstract class Result implements Serializable {

    /**
     * The companion object, which has no members here.
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final class Failure implements Serializable {
        public final Throwable exception;

        public Failure(Throwable exception) {
            // A null throwable throws here, so exception is never null and hashCode cannot fail.
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(exception, "exception");
            this.exception = exception;
        }

        public boolean equals(Object other) {
            // Two failures are equal when their throwables are; without an overriding equals, that
            // means the same throwable.
            return (other instanceof Failure) && kotlin.jvm.internal.Intrinsics.areEqual(this.exception, ((Failure) other).exception);
        }

        public int hashCode() {
            return this.exception.hashCode();
        }

        public String toString() {
            return "Failure(" + this.exception + ')';
        }
    }

    /**
     * Returns its argument unchanged, whether it is a plain value or a Failure wrapper.
     */
    public static Object constructorImpl(Object item) {
        return item;
    }

    /**
     * Returns the wrapped throwable for a Failure, and null for any other value, including null.
     */
    public static final Throwable exceptionOrNull(Object value) {
        if (value instanceof Failure) {
            return ((Failure) value).exception;
        }
        return null;
    }

    /**
     * Only a Failure wrapper counts as a failure.
     */
    public static final boolean isFailure(Object value) {
        return value instanceof Failure;
    }
}
