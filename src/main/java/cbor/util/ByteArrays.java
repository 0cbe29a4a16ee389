/*
 * Joins byte arrays end to end in argument order, sizing the result by a first pass over all
 * lengths; with no arguments the result is empty.
 */
package cbor.util;

public abstract class ByteArrays {
    public static byte[] concat(byte[] ... arrays) {
        int count = 0;
        for (int i = 0; i < arrays.length; ++i) {
            count += arrays[i].length;
        }
        byte[] result = new byte[count];
        count = 0;
        for (byte[] array : arrays) {
            int length = array.length;
            System.arraycopy(array, 0, result, count, length);
            count += length;
        }
        return result;
    }

}
