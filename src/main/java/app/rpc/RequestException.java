package app.rpc;

/**
 * Error reported by a failed {@link Request}. The error code passed to the
 * constructor is not stored; only the message and the optional cause are kept.
 */
public final class RequestException extends Exception {

    public RequestException(int errorCode, String message, Throwable cause) {
        // Only the message and the cause reach Exception; a null cause leaves getCause() returning
        // null.
        super(message, cause);
    }
}
