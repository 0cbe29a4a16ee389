package app.lazy;

public abstract class ServiceHolder {

    public static final BettingCallbacks NO_OP = new NoOpConnectionCallbacks(
            (ConstructionToken) null);

    /**
     * Volatile so a replaced instance becomes visible to all threads; it starts as NO_OP, so get
     * never returns null unless null is assigned.
     */
    public static volatile BettingCallbacks instance;

    static {
        BettingCallbacks bettingCallbacks = NO_OP;
        instance = bettingCallbacks;
    }

    public static BettingCallbacks get() {
        return instance;
    }
}
