/*
 * Unchecked exception that carries only a message, with no cause.
 */
package y9;

public final class UninitializedPropertyAccessException extends RuntimeException {
    public UninitializedPropertyAccessException(String message) {
        super(message);
    }
}
