/*
 * Integer helpers that find the last value an arithmetic progression reaches without passing its
 * end, using a floor-style modulo that stays non-negative.
 */
package app.util;

public abstract class ProgressionMath {
    public static final int differenceModulo(int a, int b, int c) {
        return floorMod(floorMod(a, c) - floorMod(b, c), c);
    }

    public static final int floorMod(int x, int y) {
        int r = x % y;
        // Example: -7 % 3 is -1, so the result is 2.
        return r >= 0 ? r : r + y;
    }

    public static final int getProgressionLastElement(int start, int end, int step) {
        if (step > 0) {
            // Example: start 1, end 9, step 3 gives 9 - 2 = 7, the last of 1, 4, 7.
            return start < end ? end - differenceModulo(end, start, step) : end;
        } else if (step < 0) {
            return start > end ? end + differenceModulo(start, end, -step) : end;
        } else {
            throw new IllegalArgumentException("Step is zero.");
        }
    }
}
