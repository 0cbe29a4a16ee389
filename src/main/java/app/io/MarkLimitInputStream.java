package app.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stops reading once the read limit passed to {@link #mark(int)} has been
 * used up, until {@link #reset()} is called.
 */
public class MarkLimitInputStream extends FilterInputStream {
    /**
     * MIN_VALUE means no mark is active and reads are not limited.
     */
    public int markLimit = Integer.MIN_VALUE;

    /**
     * @param in the input stream from which to read.
     */
    public MarkLimitInputStream(InputStream in) {
        super(in);
    }

    /**
     * Returns how many of newBytes may be read, or -1 if the mark limit is used up.
     */
    public final long availableLimit(long newBytes) {
        // Zero remaining means the limit is used up, which reads report as end of stream.
        if (markLimit == 0) {
            return -1;
        }
        // For example, after mark(10) and 7 bytes read, markLimit is 3, so a request for 8 is cut
        // to 3.
        if (markLimit != Integer.MIN_VALUE && newBytes > markLimit) {
            return markLimit;
        }
        return newBytes;
    }

    @Override
    public int available() throws IOException {
        return markLimit == Integer.MIN_VALUE
                ? super.available() : Math.min(markLimit, super.available());
    }

    @Override
    public int read() throws IOException {
        if (availableLimit(1) == -1) {
            return -1;
        }
        int r = super.read();
        // Charged one byte even when super.read returns -1.
        updateLimit(1);
        return r;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        // The single-array read of FilterInputStream calls this method, so it is limited too.
        byteCount = (int) availableLimit(byteCount);
        if (byteCount == -1) {
            return -1;
        }
        int r = super.read(buffer, byteOffset, byteCount);
        updateLimit(r);
        return r;
    }

    /**
     * Update the limit by reading this many bytes.
     */
    public final void updateLimit(long bytesRead) {
        // End of stream does not consume the limit.
        if (markLimit == Integer.MIN_VALUE || bytesRead == -1) {
            return;
        }
        markLimit = (int) (markLimit - bytesRead);
    }

    @Override
    public synchronized void mark(int readlimit) {
        super.mark(readlimit);
        markLimit = readlimit;
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
        // Reset lifts the limit until the next mark.
        markLimit = Integer.MIN_VALUE;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        byteCount = availableLimit(byteCount);
        if (byteCount == -1) {
            // Returns 0 rather than -1, since skip reports a count of bytes.
            return 0;
        }
        byteCount = super.skip(byteCount);
        updateLimit(byteCount);
        return byteCount;
    }
}
