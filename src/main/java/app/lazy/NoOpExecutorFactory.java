package app.lazy;

/**
 * Placeholder ExecutorFactory that does nothing; a null token is accepted.
 */
public final class NoOpExecutorFactory implements ExecutorFactory {
    /**
     * The token is neither stored nor checked.
     */
    public NoOpExecutorFactory(ConstructionToken token) {}

}
