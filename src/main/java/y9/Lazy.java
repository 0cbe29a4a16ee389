package y9;

/**
 * In SynchronizedLazyImpl, later calls return the first computed value, including null.
 */
public interface Lazy {
    /**
     * SynchronizedLazyImpl implements this and computes the value on the first call.
     */
    Object getValue();
}
