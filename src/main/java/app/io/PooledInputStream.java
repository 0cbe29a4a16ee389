/*
 * Reusable InputStream wrapper drawn from a shared static queue. obtain polls an idle instance or
 * creates a new one and attaches the given stream; release clears the instance and puts it back in
 * the queue. Every call is delegated to the wrapped stream, and the read and skip methods also
 * record the last IOException they threw, so it can be queried through getException after the
 * exception has been handled. Access to the queue is synchronized on the queue itself.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

import com.bumptech.glide.util.Util;

/**
 * An {@link java.io.InputStream} that caches and stores the last {@link java.io.IOException} thrown
 * while reading from or skipping in the wrapped {@link java.io.InputStream}.
 */
public final class PooledInputStream extends InputStream {
    /**
     * Holds released instances waiting to be reused by obtain.
     */
    public static final Queue<PooledInputStream> POOL = Util.createQueue(0);

    public InputStream wrapped;
    public IOException exception;

    public static PooledInputStream obtain(InputStream toWrap) {
        PooledInputStream result;
        synchronized (POOL) {
            result = POOL.poll();
        }
        if (result == null) {
            result = new PooledInputStream();
        }
        result.setWrapped(toWrap);
        return result;
    }

    public PooledInputStream() { }

    public IOException getException() {
        return exception;
    }

    @Override
    public int available() throws IOException {
        return wrapped.available();
    }

    /**
     * Does not close the wrapped stream. Once released, the instance may be handed to another
     * caller by obtain, so the releasing caller must stop using it.
     */
    public void release() {
        exception = null;
        wrapped = null;
        synchronized (POOL) {
            POOL.offer(this);
        }
    }

    @Override
    public void close() throws IOException {
        // Only closes the wrapped stream and leaves this instance out of the pool; release must be
        // called separately.
        wrapped.close();
    }

    public void setWrapped(InputStream wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public void mark(int readlimit) {
        wrapped.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return wrapped.markSupported();
    }

    @Override
    public int read() throws IOException {
        try {
            return wrapped.read();
        } catch (IOException e) {
            // The exception is stored before it is rethrown, so it stays available through
            // getException until release clears it.
            this.exception = e;
            throw e;
        }
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        try {
            return wrapped.read(buffer);
        } catch (IOException e) {
            this.exception = e;
            throw e;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        try {
            return wrapped.read(buffer, offset, length);
        } catch (IOException e) {
            this.exception = e;
            throw e;
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        wrapped.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        try {
            return wrapped.skip(byteCount);
        } catch (IOException e) {
            this.exception = e;
            throw e;
        }
    }
}
