package y9;

import java.io.Serializable;

public final class l_2 implements f_2, Serializable {
    public volatile Object n;
    public kotlin.jvm.functions.Function0 m;
    public final Object o;

    public l_2(kotlin.jvm.functions.Function0 initializer, Object lock) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.m = initializer;
        this.n = n_2.a;
        // Without a lock argument the instance locks on itself.
        this.o = lock == null ? this : lock;
    }

    public l_2(kotlin.jvm.functions.Function0 initializer, Object lock, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Mask bit 2 discards the given lock.
        this(initializer, (mask & 2) != 0 ? null : lock);
    }

    public boolean a() {
        // n_2.a marks a value that has not been computed yet.
        return this.n != n_2.a;
    }

    public Object getValue() {
        Object result;
        Object current = this.n;
        n_2 uninitialized = n_2.a;
        if (current != uninitialized) {
            return current;
        }
        // checked again under the lock so the initializer runs only once
        synchronized (this.o) {
            result = this.n;
            if (result == uninitialized) {
                kotlin.jvm.functions.Function0 initializer = this.m;
                kotlin.jvm.internal.Intrinsics.checkNotNull(initializer);
                result = initializer.invoke();
                this.n = result;
                // The initializer is released once the value is stored.
                this.m = null;
            }
        }
        return result;
    }

    public String toString() {
        if (a()) {
            // The value is read only once it has been computed, so toString never runs the
            // initializer.
            return String.valueOf(getValue());
        }
        return "Lazy value not initialized yet.";
    }
}
