/*
 * Plain JUnit tests, without Robolectric, of four helpers in app.io: ContentLengthInputStream,
 * MarkLimitInputStream, PooledInputStream and MultiClassKey. The streams are fed by bytes(n),
 * whose n bytes are all 7, so reading a 7 shows that a byte came through.
 */
package app.io;

import static org.junit.Assert.*;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class GlideUtilTest {
    private static InputStream bytes(int n) {
        byte[] data = new byte[n];
        java.util.Arrays.fill(data, (byte) 7);
        return new ByteArrayInputStream(data);
    }

    @Test
    public void contentLengthStreamFailsOnlyWhenShort() throws IOException {
        InputStream exact = ContentLengthInputStream.wrap(bytes(3), 3);
        assertEquals(3, exact.read(new byte[8]));
        assertEquals(-1, exact.read());
        InputStream unknown = ContentLengthInputStream.wrap(bytes(3), -1);
        assertEquals(3, unknown.read(new byte[8]));
        assertEquals(-1, unknown.read());
        // The declared length is 5 but only 3 bytes exist. available() reports 5 - 0 = 5, and then
        // 5 - 3 = 2 after the read.
        InputStream shortStream = ContentLengthInputStream.wrap(bytes(3), 5);
        assertEquals(5, shortStream.available());
        assertEquals(3, shortStream.read(new byte[8]));
        assertEquals(2, shortStream.available());
        // The failure comes from the read that finds the end of the stream, not from the read that
        // returned 3 bytes.
        try {
            shortStream.read();
            fail();
        } catch (IOException expected) {
            assertEquals("Failed to read all expected data, expected: 5, but read: 3", expected.getMessage());
        }
    }

    @Test
    public void markLimitStreamStopsAtTheLimitUntilReset() throws IOException {
        MarkLimitInputStream in = new MarkLimitInputStream(new BufferedInputStream(bytes(10)));
        assertEquals(10, in.available());
        // After mark(3), available() is capped at the 3 bytes left before the limit.
        in.mark(3);
        assertEquals(3, in.available());
        // Two bytes and then one more reach the limit. From then on reads return -1 and skip
        // returns 0, although 7 bytes remain below.
        assertEquals(2, in.read(new byte[2]));
        assertEquals(7, in.read());
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(new byte[4]));
        assertEquals(0, in.skip(4));
        // reset() lifts the limit, and the BufferedInputStream replays from the mark, so all 10
        // bytes come back.
        in.reset();
        assertEquals(10, in.read(new byte[20]));
    }

    @Test
    public void exceptionPassingStreamRecordsAndRethrows() throws IOException {
        IOException error = new IOException("broken");
        InputStream failing = new InputStream() {
            @Override
            public int read() throws IOException {
                throw error;
            }
        };
        PooledInputStream in = PooledInputStream.obtain(failing);
        assertNull(in.getException());
        // The first pass calls read() and the second calls skip(1). Both must rethrow the same
        // exception object and keep it for getException().
        for (int i = 0; i < 2; i++) {
            try {
                if (i == 0) in.read(); else in.skip(1);
                fail();
            } catch (IOException thrown) {
                assertSame(error, thrown);
            }
            assertSame(error, in.getException());
        }
        // release() puts the object back in the pool, and the next obtain returns that same object
        // with the recorded exception cleared.
        in.release();
        PooledInputStream again = PooledInputStream.obtain(bytes(1));
        assertSame(in, again);
        assertNull(again.getException());
        assertEquals(7, again.read());
        again.release();
    }

    @Test
    public void multiClassKey() {
        MultiClassKey key = new MultiClassKey(String.class, Integer.class, null);
        assertEquals(new MultiClassKey(String.class, Integer.class, null), key);
        assertNotEquals(new MultiClassKey(String.class, Integer.class, Long.class), key);
        // The same classes in a different order give a key that is not equal.
        assertNotEquals(new MultiClassKey(Integer.class, String.class, null), key);
        Map<MultiClassKey, String> map = new HashMap<>();
        map.put(key, "found");
        // A key filled in through set() finds the stored entry, so its equals and hashCode must
        // match a key built by the constructor. Changing the third class makes it miss.
        MultiClassKey lookup = new MultiClassKey();
        lookup.set(String.class, Integer.class, null);
        assertEquals("found", map.get(lookup));
        lookup.set(String.class, Integer.class, Long.class);
        assertNull(map.get(lookup));
    }
}
