/*
 * Wraps two values in a Pair, first then second.
 */
package y9;

public abstract class TuplesKt {
    public static final Pair to(Object first, Object second) {
        return new Pair(first, second);
    }
}
