package y9;

import java.io.Serializable;

public final class l_2 implements f_2, Serializable {
    public volatile Object n;
    public ka.a_2 m;
    public final Object o;

    public l_2(ka.a_2 initializer, Object lock) {
        la.k_2.e(initializer, "initializer");
        this.m = initializer;
        this.n = n_2.a;
        // Without a lock argument the instance locks on itself.
        this.o = lock == null ? this : lock;
    }

    public l_2(ka.a_2 initializer, Object lock, int mask, la.g_2 marker) {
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
                ka.a_2 initializer = this.m;
                la.k_2.b(initializer);
                result = initializer.d();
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
