/*
 * Scrambles an int by a multiply, a 15-bit left rotate and another multiply, wrapping to 32 bits.
 */
package cbor.util;

public abstract class Murmur3Mixer {
    public static int mixK1(int k) {
        return (int)(Integer.rotateLeft((int)((long)k * -862048943L), 15) * 461845907L);
    }

}
