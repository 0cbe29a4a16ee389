/*
 * Holds the shared ExecutorFactory, NO_OP until code assigns instance; volatile publishes the
 * change across threads.
 */
package app.lazy;

public abstract class ExecutorFactoryHolder {

    public static final ExecutorFactory NO_OP = new NoOpExecutorFactory(null);

    public static volatile ExecutorFactory instance;

    static {
        instance = NO_OP;
    }

    public static ExecutorFactory get() {
        return instance;
    }
}
