package y9;

/**
 * The one marker that SynchronizedLazyImpl holds until its value has been computed.
 */
public final class UNINITIALIZED_VALUE {
    public static final UNINITIALIZED_VALUE INSTANCE = new UNINITIALIZED_VALUE();

    /**
     * Private, so INSTANCE is the only marker and identity checks on it hold.
     */
    private UNINITIALIZED_VALUE() {
    }
}
