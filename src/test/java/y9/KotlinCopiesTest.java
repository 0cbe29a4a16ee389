package y9;

import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.Test;

public class KotlinCopiesTest {
    @Test
    public void lazyComputesOnceAndNotBefore() {
        int[] calls = {0};
        l_2 lazy = (l_2) g_2.a(() -> "v" + ++calls[0]);
        assertEquals(0, calls[0]);
        assertFalse(lazy.a());
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        assertEquals("v1", lazy.getValue());
        assertEquals("v1", lazy.getValue());
        assertEquals(1, calls[0]);
        assertTrue(lazy.a());
        assertEquals("v1", lazy.toString());
    }

    @Test
    public void resultSuccessFailureAndRethrow() throws Exception {
        Object success = j_2.a("x");
        assertEquals("x", success);
        assertFalse(j_2.c(success));
        assertNull(j_2.b(success));
        k_2.b(success);

        IOException error = new IOException("boom");
        Object failure = k_2.a(error);
        assertTrue(j_2.c(failure));
        assertSame(error, j_2.b(failure));
        assertEquals(failure, k_2.a(error));
        try {
            k_2.b(failure);
            fail();
        } catch (Exception thrown) {
            assertSame(error, thrown);
        }
    }

    @Test
    public void addSuppressedSkipsTheSameThrowable() {
        Exception cause = new Exception("cause");
        Exception other = new Exception("other");
        a_2.a(cause, other);
        a_2.a(cause, cause);
        assertArrayEquals(new Throwable[] {other}, cause.getSuppressed());
    }

    @Test
    public void versionComparesAndChecksBounds() {
        assertEquals(new d_2(1, 9, 24), d_2.r);
        assertEquals("1.9.24", d_2.r.toString());
        assertEquals(0, d_2.r.compareTo(e_2.a()));
        assertTrue(new d_2(1, 10, 0).compareTo(new d_2(1, 9, 255)) > 0);
        assertTrue(new d_2(0, 255, 255).compareTo(new d_2(1, 0, 0)) < 0);
        new d_2(255, 255, 255);
        for (int[] bad : new int[][] {{256, 0, 0}, {0, -1, 0}, {0, 0, 256}}) {
            try {
                new d_2(bad[0], bad[1], bad[2]);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void pairEquality() {
        i_2 pair = m_2.a(1, "a");
        assertEquals(new i_2(1, "a"), pair);
        assertEquals(new i_2(1, "a").hashCode(), pair.hashCode());
        assertNotEquals(new i_2("a", 1), pair);
        assertEquals(new i_2(null, null), new i_2(null, null));
        assertEquals("(1, a)", pair.toString());
        assertEquals(1, pair.c());
        assertEquals("a", pair.d());
    }
}
