package app.adid;

/**
 * Static holder for a {@link ServiceHook}, which defaults to the no-op
 * {@link NoOpDelegate}. The static callbacks do nothing.
 */
public abstract class DelegateHolder {

    /** Defaults to {@link NoOpDelegate}. */
    public static volatile ServiceHook delegate = new NoOpDelegate();

    /**
     * Both static callbacks are empty, so calling them has no effect.
     */
    public static void setStatus(int status) {
    }

    public static void reset() {
    }
}
