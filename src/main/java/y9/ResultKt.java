/*
 * Encodes a failed result as a Result.Failure holding its throwable; throwOnFailure rethrows that
 * throwable and lets any other value pass.
 */
package y9;

public abstract class ResultKt {
    public static final Object createFailure(Throwable exception) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(exception, "exception");
        return new Result.Failure(exception);
    }

    public static final void throwOnFailure(Object result) {
        if (result instanceof Result.Failure) {
            // sneakyThrow itself throws, so the outer throw is never reached.
            throw sneakyThrow(((Result.Failure) result).exception);
        }
    }

    // rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
