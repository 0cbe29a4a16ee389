/*
 * Checked IOException for CBOR decoding failures; the cause-taking constructor ignores its message
 * argument and uses fixed text.
 */
package cbor.util;

import java.io.IOException;

public final class CborDecodeException
extends IOException {
    public CborDecodeException(String message) {
        super(message);
    }

    public CborDecodeException(String message, Throwable cause) {
        super("Error in decoding CborValue from bytes", cause);
    }
}
