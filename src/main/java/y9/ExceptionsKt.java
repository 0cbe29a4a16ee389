/*
 * Records one throwable as suppressed by another through the shared IMPLEMENTATIONS helper.
 */
package y9;

public abstract class ExceptionsKt {
    // The platform implementation (kotlin.internal.PlatformImplementationsKt.IMPLEMENTATIONS).
    private static final app.util.SuppressionHelper IMPLEMENTATIONS = new app.util.SuppressionHelper() { };

    public static void addSuppressed(Throwable cause, Throwable exception) {
        // Both arguments must be non-null; checkNotNullParameter throws on null.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cause, "<this>");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(exception, "exception");
        // Passing the same object is skipped, so a throwable is never recorded as suppressed by
        // itself.
        if (cause != exception) {
            IMPLEMENTATIONS.addSuppressed(cause, exception);
        }
    }
}
