package y9;

public abstract class k_2 {
    /**
     * Wraps the throwable so it can be stored in place of a value.
     */
    public static final Object a(Throwable exception) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(exception, "exception");
        return new j_2.b_2(exception);
    }

    /**
     * Rethrows the wrapped throwable and does nothing for any other value.
     */
    public static final void b(Object result) {
        if (result instanceof j_2.b_2) {
            throw sneakyThrow(((j_2.b_2) result).m);
        }
    }

    // rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast never fails. The method never returns normally.
        throw (T) thrown;
    }
}
