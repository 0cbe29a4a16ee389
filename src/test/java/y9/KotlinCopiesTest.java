/*
 * Checks small helper classes in package y9: a lazy value, a Result encoding, adding suppressed
 * exceptions, a version triple and a pair. Each test builds its values through the static factory
 * functions, then checks equality, string forms and the inputs that must throw.
 */
package y9;

import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.Test;

public class KotlinCopiesTest {
    @Test
    public void lazyComputesOnceAndNotBefore() {
        int[] calls = {0};
        // The supplier increments a counter held in a one-element array, since a lambda can only
        // capture effectively final locals. The counter shows the supplier runs only on the first
        // getValue. toString gives the not-initialized text until then and the value afterwards.
        SynchronizedLazyImpl lazy = (SynchronizedLazyImpl) LazyKt.lazy(() -> "v" + ++calls[0]);
        assertEquals(0, calls[0]);
        assertFalse(lazy.isInitialized());
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        assertEquals("v1", lazy.getValue());
        assertEquals("v1", lazy.getValue());
        assertEquals(1, calls[0]);
        assertTrue(lazy.isInitialized());
        assertEquals("v1", lazy.toString());
    }

    @Test
    public void resultSuccessFailureAndRethrow() throws Exception {
        // A success is the value itself, not a wrapper: constructorImpl("x") equals "x", isFailure
        // is false, exceptionOrNull is null, and throwOnFailure returns without throwing.
        Object success = Result.constructorImpl("x");
        assertEquals("x", success);
        assertFalse(Result.isFailure(success));
        assertNull(Result.exceptionOrNull(success));
        ResultKt.throwOnFailure(success);

        IOException error = new IOException("boom");
        // A failure wraps the throwable, and two failures made from the same exception are equal.
        // throwOnFailure rethrows that very instance.
        Object failure = ResultKt.createFailure(error);
        assertTrue(Result.isFailure(failure));
        assertSame(error, Result.exceptionOrNull(failure));
        assertEquals(failure, ResultKt.createFailure(error));
        try {
            ResultKt.throwOnFailure(failure);
            fail();
        } catch (Exception thrown) {
            assertSame(error, thrown);
        }
    }

    @Test
    public void addSuppressedSkipsTheSameThrowable() {
        Exception cause = new Exception("cause");
        Exception other = new Exception("other");
        ExceptionsKt.addSuppressed(cause, other);
        // Adding a throwable as suppressed to itself is skipped rather than raising the
        // IllegalArgumentException that Throwable.addSuppressed throws for self-suppression, so
        // only other ends up in the array.
        ExceptionsKt.addSuppressed(cause, cause);
        assertArrayEquals(new Throwable[] {other}, cause.getSuppressed());
    }

    @Test
    public void versionComparesAndChecksBounds() {
        assertEquals(new KotlinVersion(1, 9, 24), KotlinVersion.CURRENT);
        assertEquals("1.9.24", KotlinVersion.CURRENT.toString());
        assertEquals(0, KotlinVersion.CURRENT.compareTo(KotlinVersionCurrentValue.get()));
        // Components compare in the order major, minor, patch, so 1.10.0 ranks above 1.9.255 and
        // 0.255.255 below 1.0.0. Each part must lie in 0..255: 255 is accepted, while 256 or -1 in
        // any place throws IllegalArgumentException.
        assertTrue(new KotlinVersion(1, 10, 0).compareTo(new KotlinVersion(1, 9, 255)) > 0);
        assertTrue(new KotlinVersion(0, 255, 255).compareTo(new KotlinVersion(1, 0, 0)) < 0);
        new KotlinVersion(255, 255, 255);
        for (int[] bad : new int[][] {{256, 0, 0}, {0, -1, 0}, {0, 0, 256}}) {
            try {
                new KotlinVersion(bad[0], bad[1], bad[2]);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void pairEquality() {
        // to(1, "a") builds a Pair equal to new Pair(1, "a") with the same hash. Order matters,
        // two all-null pairs are equal, and toString gives "(1, a)".
        Pair pair = TuplesKt.to(1, "a");
        assertEquals(new Pair(1, "a"), pair);
        assertEquals(new Pair(1, "a").hashCode(), pair.hashCode());
        assertNotEquals(new Pair("a", 1), pair);
        assertEquals(new Pair(null, null), new Pair(null, null));
        assertEquals("(1, a)", pair.toString());
        assertEquals(1, pair.getFirst());
        assertEquals("a", pair.getSecond());
    }
}
