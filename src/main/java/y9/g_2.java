package y9;

public abstract class g_2 {
    public static f_2 a(kotlin.jvm.functions.Function0 initializer) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(initializer, "initializer");
        // Mask 2 drops the lock argument, so the result locks on itself.
        return new l_2(initializer, null, 2, null);
    }
}
