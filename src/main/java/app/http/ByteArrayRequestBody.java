package app.http;

import java.io.IOException;

import okhttp3.MediaType;
import okio.BufferedSink;

/**
 * Sends a slice of a byte array as the body, writing byteCount bytes starting at offset.
 */
public final class ByteArrayRequestBody extends RequestBody {
    public final byte[] bytes;
    public final MediaType contentType;
    public final int byteCount;
    public final int offset;

    /**
     * byteCount comes before offset here, unlike in Companion.toRequestBody. This constructor does
     * not check the range; the Companion checks it before calling.
     */
    public ByteArrayRequestBody(byte[] bytes, MediaType contentType, int byteCount, int offset) {
        this.bytes = bytes;
        this.contentType = contentType;
        this.byteCount = byteCount;
        this.offset = offset;
    }

    @Override
    public long contentLength() {
        return byteCount;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // With 10 bytes, offset 2 and count 5, indices 2 to 6 are written and contentLength
        // reports 5.
        sink.write(bytes, offset, byteCount);
    }
}
