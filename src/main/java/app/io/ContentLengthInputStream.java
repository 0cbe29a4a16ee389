/*
 * Wraps a stream and counts the bytes read through it, so that reaching end of stream before
 * expectedLength bytes arrive throws an IOException instead of returning -1. Every read passes its
 * result through countBytes, which adds non-negative counts to bytesRead and checks for a
 * shortfall on end of stream.
 */
package app.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ContentLengthInputStream extends FilterInputStream {
    public final long expectedLength;
    public int bytesRead;

    /**
     * @param other        An {@link java.io.InputStream} to wrap.
     * @param contentLength The expected length of the data in
     *                     other , or < 0 if the length is unknown.
     */
    public static InputStream wrap(InputStream other, long contentLength) {
        return new ContentLengthInputStream(other, contentLength);
    }

    public ContentLengthInputStream(InputStream in, long contentLength) {
        super(in);
        expectedLength = contentLength;
    }

    @Override
    public synchronized int available() throws IOException {
        // Reports at least the remaining expected bytes, even if the wrapped stream has fewer
        // buffered. With an unknown (negative) length the difference is negative, so the wrapped
        // stream's figure is used.
        return (int) Math.max(expectedLength - bytesRead, in.available());
    }

    @Override
    public synchronized int read() throws IOException {
        int value = super.read();
        // A single byte counts as one; -1 is passed through so that countBytes can check for a
        // shortfall.
        countBytes(value >= 0 ? 1 : -1);
        return value;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0 /*byteOffset*/, buffer.length);
    }

    @Override
    public synchronized int read(byte[] buffer, int byteOffset, int byteCount)
            throws IOException {
        return countBytes(super.read(buffer, byteOffset, byteCount));
    }

    public final int countBytes(int read) throws IOException {
        if (read >= 0) {
            bytesRead += read;
        } else if (expectedLength - bytesRead > 0) {
            // For example, an expected length of 100 with 60 bytes read at end of stream throws. A
            // negative expected length never throws.
            throw new IOException("Failed to read all expected data"
                    + ", expected: " + expectedLength
                    + ", but read: " + bytesRead);
        }
        return read;
    }
}
