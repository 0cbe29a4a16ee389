/*
 * Computes a value once, on the first getValue, under a lock, and caches it; until then, value
 * holds the UNINITIALIZED_VALUE marker.
 */
package y9;

import java.io.Serializable;

public final class SynchronizedLazyImpl implements Lazy, Serializable {
    public volatile Object value;
    public kotlin.jvm.functions.Function0 initializer;
    public final Object lock;

    public SynchronizedLazyImpl(kotlin.jvm.functions.Function0 initializer, Object lock) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.initializer = initializer;
        this.value = UNINITIALIZED_VALUE.INSTANCE;
        // When no lock is given, the instance itself serves as the monitor.
        this.lock = lock == null ? this : lock;
    }

    public SynchronizedLazyImpl(kotlin.jvm.functions.Function0 initializer, Object lock, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Bit 2 of mask marks the lock as omitted, which falls back to this.
        this(initializer, (mask & 2) != 0 ? null : lock);
    }

    public boolean isInitialized() {
        // UNINITIALIZED_VALUE.INSTANCE marks a value that has not been computed yet.
        return this.value != UNINITIALIZED_VALUE.INSTANCE;
    }

    public Object getValue() {
        Object result;
        Object current = this.value;
        UNINITIALIZED_VALUE uninitialized = UNINITIALIZED_VALUE.INSTANCE;
        // Once a value is cached, this path reads the volatile field without locking.
        if (current != uninitialized) {
            return current;
        }
        // checked again under the lock so the initializer runs only once
        synchronized (this.lock) {
            result = this.value;
            if (result == uninitialized) {
                kotlin.jvm.functions.Function0 initializer = this.initializer;
                kotlin.jvm.internal.Intrinsics.checkNotNull(initializer);
                // If the initializer throws, value stays unset and the initializer is kept, so the
                // next call tries again.
                result = initializer.invoke();
                this.value = result;
                // Drops the reference to the initializer after its one use.
                this.initializer = null;
            }
        }
        return result;
    }

    public String toString() {
        // Does not trigger computation; prints the placeholder text until getValue has run.
        if (isInitialized()) {
            return String.valueOf(getValue());
        }
        return "Lazy value not initialized yet.";
    }
}
