package y9;

public abstract class a_2 {
    public static void a(Throwable cause, Throwable exception) {
        la.k_2.e(cause, "<this>");
        la.k_2.e(exception, "exception");
        // Nothing is passed on when both arguments are the same throwable instance.
        if (cause != exception) {
            fa.b_2.a.a(cause, exception);
        }
    }
}
