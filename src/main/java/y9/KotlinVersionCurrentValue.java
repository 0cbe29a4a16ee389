/*
 * Builds a new KotlinVersion 1.9.24 on each get call.
 */
package y9;

public final class KotlinVersionCurrentValue {
    public static final KotlinVersionCurrentValue INSTANCE = new KotlinVersionCurrentValue();

    public static final KotlinVersion get() {
        return new KotlinVersion(1, 9, 24);
    }
}
