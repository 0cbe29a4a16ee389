/*
 * Wraps an initializer in a SynchronizedLazyImpl after rejecting a null initializer.
 */
package y9;

public abstract class LazyKt {
    public static Lazy lazy(kotlin.jvm.functions.Function0 initializer) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(initializer, "initializer");
        return new SynchronizedLazyImpl(initializer, null, 2, null);
    }
}
