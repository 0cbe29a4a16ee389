package cbor.util;

public abstract class ByteArrays {
    /**
     * Joins the arrays in order after sizing the result first. {1,2} and {3} give {1,2,3}, and no
     * arguments give an empty array.
     */
    public static byte[] concat(byte[] ... byArray) {
        int n = 0;
        for (int i = 0; i < byArray.length; ++i) {
            n += byArray[i].length;
        }
        byte[] byArray2 = new byte[n];
        n = 0;
        for (byte[] byArray3 : byArray) {
            int n2 = byArray3.length;
            System.arraycopy(byArray3, 0, byArray2, n, n2);
            n += n2;
        }
        return byArray2;
    }

}
