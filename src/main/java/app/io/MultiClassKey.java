/*
 * Mutable key made of up to three classes, usable as a hash key, and reusable through set.
 * Equality and hashing need firstClass and secondClass to be non-null, while thirdClass may be
 * null and then hashes as zero.
 */
package app.io;

import com.bumptech.glide.util.Util;

public class MultiClassKey {
    public Class firstClass;
    public Class secondClass;
    public Class thirdClass;

    public MultiClassKey() { }

    public MultiClassKey(Class first, Class second, Class third) {
        set(first, second, third);
    }

    public void set(Class first, Class second, Class third) {
        this.firstClass = first;
        this.secondClass = second;
        this.thirdClass = third;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MultiClassKey that = (MultiClassKey) o;

        // If either of the first two classes is null on this instance, equals throws
        // NullPointerException.
        if (!firstClass.equals(that.firstClass)) return false;
        if (!secondClass.equals(that.secondClass)) return false;
        return Util.bothNullOrEqual(thirdClass, that.thirdClass);

    }

    @Override
    public int hashCode() {
        int result = firstClass.hashCode();
        result = 31 * result + secondClass.hashCode();
        result = 31 * result + (thirdClass != null ? thirdClass.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // thirdClass is left out of the text even though it takes part in equals and hashCode.
        return "MultiClassKey{" +
                "first=" + firstClass +
                ", second=" + secondClass +
                '}';
    }
}
