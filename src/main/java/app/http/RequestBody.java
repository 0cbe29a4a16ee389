package app.http;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.BufferedSink;

/**
 * Supplies the body of a request.
 *
 * Create request bodies using the factory methods in {@link Companion}, which can create a
 * request body from byte arrays, strings or files.
 */
public abstract class RequestBody extends okhttp3.RequestBody {
    public static final Companion Companion = new Companion();

    /**
     * Shortcut to Companion.asRequestBody.
     */
    public static final RequestBody asRequestBody(File file, MediaType contentType) {
        return Companion.asRequestBody(file, contentType);
    }

    /**
     * Shortcut to Companion.toRequestBody for strings.
     */
    public static final RequestBody toRequestBody(String content, MediaType contentType) {
        return Companion.toRequestBody(content, contentType);
    }

    /**
     * Returns the number of bytes that will be written to {@code sink} in a call to {@link #writeTo}.
     */
    public abstract long contentLength();

    /** Returns the Content-Type header for this body. */
    public abstract MediaType contentType();

    /**
     * Defaults to false, and neither subclass here overrides it.
     */
    @Override
    public boolean isDuplex() {
        return false;
    }

    /**
     * Defaults to false, and neither subclass here overrides it.
     */
    @Override
    public boolean isOneShot() {
        return false;
    }

    /** Writes the content of this request to {@code sink}. */
    public abstract void writeTo(BufferedSink sink) throws IOException;

    public static final class Companion {
        public Companion() {
        }

        /**
         * Returns a new request body that transmits the content of the file.
         *
         * @param contentType the media type of the file, or null.
         */
        public final RequestBody asRequestBody(File file, MediaType contentType) {
            return new FileRequestBody(file, contentType);
        }

        /**
         * With a null contentType, the body has no Content-Type and the text is encoded with
         * UTF-8. If the type names a charset, that charset encodes the text and the type is
         * kept. Otherwise "; charset=utf-8" is appended to the type while encoding still uses
         * UTF-8.
         */
        public final RequestBody toRequestBody(String content, MediaType contentType) {
            Charset charset = StandardCharsets.UTF_8;
            MediaType finalContentType = contentType;
            if (contentType != null) {
                Charset resolved = contentType.charset(null);
                if (resolved == null) {
                    finalContentType = MediaType.parse(contentType + "; charset=utf-8");
                } else {
                    charset = resolved;
                }
            }
            byte[] bytes = content.getBytes(charset);
            // Sends the whole encoded string: offset 0 and bytes.length bytes.
            return toRequestBody(bytes, finalContentType, 0, bytes.length);
        }

        /**
         * The array is stored without copying, so later changes to it change the body.
         */
        public final RequestBody toRequestBody(byte[] bytes, MediaType contentType, int offset, int byteCount) {
            Util.checkOffsetAndCount(bytes.length, offset, byteCount);
            // The constructor takes byteCount before offset, the reverse of this method's order.
            return new ByteArrayRequestBody(bytes, contentType, byteCount, offset);
        }
    }
}
