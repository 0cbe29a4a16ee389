/*
 * Checks the byte-array comparator and concatenation, a one-element immutable set, and how
 * CborInteger orders values and picks their major type.
 */
package cbor.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class CborUtilTest {
    @Test
    public void byteArrayComparatorAndConcat() {
        assertSame(LexicographicalComparator.INSTANCE, BestComparatorHolder.bestComparator);
        LexicographicalComparator c = LexicographicalComparator.INSTANCE;
        // Bytes compare unsigned: (byte) 0xFF is -1 as a signed value but sorts above 1.
        assertTrue(c.compare(new byte[] {1}, new byte[] {(byte) 0xFF}) < 0);
        // When one array is a prefix of the other, the longer array sorts after it.
        assertTrue(c.compare(new byte[] {1, 2}, new byte[] {1}) > 0);
        assertEquals(0, c.compare(new byte[] {7, 8}, new byte[] {7, 8}));
        assertArrayEquals(new byte[] {1, 2, 3}, ByteArrays.concat(new byte[] {1, 2}, new byte[0], new byte[] {3}));
        // With no arguments, concat returns an empty array.
        assertArrayEquals(new byte[0], ByteArrays.concat());
    }

    @Test
    public void singletonSet() {
        SingletonImmutableSet set = new SingletonImmutableSet("e");
        assertTrue(set.contains("e"));
        // contains(null) answers false rather than throwing.
        assertFalse(set.contains(null));
        assertEquals(1, set.size());
        assertEquals("[e]", set.toString());
        assertEquals("e".hashCode(), set.hashCode());
        assertEquals(ImmutableSet.of("e"), set.asSet());
        Iterator it = set.iterator();
        assertEquals("e", it.next());
        assertFalse(it.hasNext());
        try {
            set.unmodifiableIterator().remove();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        Object[] array = new Object[3];
        // copyInto writes the element at offset 2 and returns the next free index, 3.
        assertEquals(3, set.copyInto(array, 2));
        assertArrayEquals(new Object[] {null, null, "e"}, array);
    }

    @Test
    public void cborIntegerOrderAndMajorType() {
        assertEquals(0, new CborInteger(0).getMajorType());
        assertEquals(0, new CborInteger(Long.MAX_VALUE).getMajorType());
        assertEquals(1, new CborInteger(-1).getMajorType());
        List<CborInteger> list = new ArrayList<>();
        for (long v : new long[] {-5, 10, -1, 0, 5}) {
            list.add(new CborInteger(v));
        }
        Collections.sort(list);
        // All non-negative values (major type 0) come first in ascending order. Negatives follow
        // by magnitude, so -1 sorts before -5.
        assertEquals("[0, 5, 10, -1, -5]", list.toString());
        assertEquals(new CborInteger(3), new CborInteger(3));
        assertEquals(new CborInteger(3).hashCode(), new CborInteger(3).hashCode());
        // 3 and -3 have the same magnitude but different major types, so they are not equal.
        assertNotEquals(new CborInteger(3), new CborInteger(-3));
    }
}
