package app.lazy;

/**
 * Placeholder BettingCallbacks that does nothing; a null token is accepted.
 */
public final class NoOpConnectionCallbacks implements BettingCallbacks {
    public NoOpConnectionCallbacks(ConstructionToken token) {}

}
