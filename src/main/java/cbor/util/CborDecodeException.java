package cbor.util;

import java.io.IOException;

/**
 * This is an IOException, so decode failures reach callers that already handle stream errors.
 */
public final class CborDecodeException
extends IOException {
    public CborDecodeException(String string2) {
        super(string2);
    }

    public CborDecodeException(String string2, Throwable throwable) {
        super("Error in decoding CborValue from bytes", throwable);
    }
}
