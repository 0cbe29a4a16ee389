package y9;

public abstract class g_2 {
    public static f_2 a(ka.a_2 initializer) {
        la.k_2.e(initializer, "initializer");
        // Mask 2 drops the lock argument, so the result locks on itself.
        return new l_2(initializer, null, 2, null);
    }
}
